package com.android.dragonfly.utils;

import com.android.dragonfly.network.Request;

import java.util.Map;

/**
 * This class aims to provide the way to build the request , 
 * so that it is convenient for the responsible class to get the suitable request.
 *
 */
public class RequestFactory {
    /**
     * These names are used both to read the caller's map and as the parameter names sent, so one
     * key serves both sides.
     */
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_PWD = "pwd";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_AVARTAR_PATH = "avartar_path"; 
    public static final String KEY_UPLOAD_FILE = "upload_file";
    public static final String KEY_UPLOAD_AVATAR = "new_avatar";
    public static final String KEY_UPLOAD_USER_NAME = "new_user_name";
    public static final String KEY_UPLOAD_PWD = "new_pwd";
    public static final String KEY_UPLOAD_PWD_CONFIRM = "new_pwd1";
    public static final String KEY_CUR_PWD= "cur_pwd";
    
    
    /* 
     * Enumerate all the http request, remember to adding to this type.
     */
    public enum RequestBuildType {
        LOGIN_REQ,
        CHECK_VER,
        USER_INFO_REQ,
        UPLOAD_AVARTAR,
        UPLOAD_USER_AVATAR,
        UPLOAD_USER_NAME,
        UPLOAD_USER_PWD,
        UPLOAD_FILE
    };
    
    
    /**
     * According to the type. choose the corresponding request.
     * @param type  the request build type
     * @param uri the uri for the request. 
     * @param parameters the parameters for this request, keyed by the KEY_ constants.
     * @return get the request
     */
    public static Request getRequestAccordingToType(RequestBuildType type, String uri, Map<String, String> parameters) {
        // Stays null for a type without a case; a missing map entry is passed on as a null value.
        Request request = null;
        String userName = null;
        String pwd = null;
        String token = null;
        // A null type throws NullPointerException here.
        switch (type) {
            case LOGIN_REQ:
                userName = parameters.get(KEY_USER_NAME);
                pwd = parameters.get(KEY_USER_PWD);
                request = new LoginRequest(uri, userName, pwd);
                break;
            case CHECK_VER:
                // This case never reads the map, so parameters may be null for CHECK_VER only.
                request = new CheckVersionRequest(uri);
                break;
            case USER_INFO_REQ:
                token = parameters.get(KEY_TOKEN);
                request = new UserInfoQueryRequest(uri, token);
                break;
            case UPLOAD_AVARTAR:
                // UPLOAD_AVARTAR and UPLOAD_FILE send an attached file as a multi-part post; every
                // other type sends string parameters.
                String path = parameters.get(KEY_AVARTAR_PATH);
                request = new UploadAvartarRequeste(uri, path);
                break;
            // Braces keep each case's locals in their own scope.
            case UPLOAD_USER_AVATAR: {
                String brandNewAvatarPath = parameters.get(KEY_UPLOAD_AVATAR);
                token = parameters.get(KEY_TOKEN);
                request = new UploadAvatarFolderRequest(uri, token, brandNewAvatarPath);
                break;
            }
            case UPLOAD_USER_NAME: {
                String new_name = parameters.get(KEY_UPLOAD_USER_NAME);
                token = parameters.get(KEY_TOKEN);
                request = new UploadUserNameRequest(uri, token, new_name);
                break;
            }
            case UPLOAD_USER_PWD: {
                // The three passwords are passed on separately; nothing here compares the new one
                // with its confirmation.
                String curPwd = parameters.get(KEY_CUR_PWD);
                String newPwd = parameters.get(KEY_UPLOAD_PWD);
                String newPwdConfirm = parameters.get(KEY_UPLOAD_PWD_CONFIRM);
                token = parameters.get(KEY_TOKEN);
                request = new UploadPwdRequest(uri, token, curPwd, newPwd, newPwdConfirm);
                break;
            }
            case UPLOAD_FILE:
                String uploadFilePath = parameters.get(KEY_UPLOAD_FILE);
                request = new UploadFileRequest(uri, uploadFilePath);
                break;
        }
        
        
        return request;
    }
    
    /**
     * This Request is proposed to build a system request of UPLOAD_USER_PWD
     */
    public static class UploadPwdRequest extends Request {

        public UploadPwdRequest(String uri, String token, String curPwd,
                String newPwd, String newPwdConfirm) {
            // Sent under the same keys the factory reads from the caller's map.
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            super.addParameter(KEY_TOKEN, token);
            super.addParameter(KEY_CUR_PWD, curPwd);
            super.addParameter(KEY_UPLOAD_PWD, newPwd);
            super.addParameter(KEY_UPLOAD_PWD_CONFIRM, newPwdConfirm);
        }
    }
    
    public static class UploadUserNameRequest extends Request {

        public UploadUserNameRequest(String uri, String token, String userName) {
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            super.addParameter(KEY_TOKEN, token);
            super.addParameter(KEY_UPLOAD_USER_NAME,userName);
        }
    }
    
    public static class UploadFileRequest extends Request {

        public UploadFileRequest(String uri, String filePath) {
            // Multi-part post carrying only the file, with no token.
            super(uri, RequestType.POST_MULTI, OutputType.STRING);
            super.attachFile(filePath);
        } 
        
    }
    
    
    public static class UploadAvatarFolderRequest extends Request {

        /**
         * Different from the upload avartar request, this request attaches no file;
         * it sends the new avatar value together with the token.
         * 
         * @param uri
         * @param token
         * @param brandNewAvatarFolder the new avatar value
         */
        public UploadAvatarFolderRequest(String uri, String token, String brandNewAvatarFolder) {
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            super.addParameter(KEY_TOKEN, token);
            super.addParameter(KEY_UPLOAD_AVATAR, brandNewAvatarFolder);
        } 
        
    }
    
    
    
    /**
     * This class represents the request that can upload the avartar.
     */
    public static class UploadAvartarRequeste extends Request {

        public UploadAvartarRequeste(String uri, String filePath) {
            super(uri, RequestType.POST_MULTI, OutputType.STRING);
            super.attachFile(filePath);
        } 
        
    }

    /**
     * Request of building the user info request.
     */
    public static class UserInfoQueryRequest extends Request {
        public UserInfoQueryRequest(String uri, String token) {
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            super.addParameter(KEY_TOKEN, token);
        }
    }
    
    /**
     * Private, so it can only be built through getRequestAccordingToType.
     */
    private static class CheckVersionRequest extends Request {
        public CheckVersionRequest(String uri) {
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            // The device value is always "android".
            super.addParameter(KEY_DEVICE, "android");
        }
    }
    
    private static class LoginRequest extends Request {
        public LoginRequest(String uri, String userName, String pwd) {
            super(uri, RequestType.POST_SINGLE, OutputType.STRING);
            super.addParameter(KEY_USER_NAME, userName);
            super.addParameter(KEY_USER_PWD, pwd);
        }
    }
    
    

}
