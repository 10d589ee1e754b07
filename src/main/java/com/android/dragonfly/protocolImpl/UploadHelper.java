/*
 * Wraps the server calls that change user data: avatar and file upload, user name and password
 * changes, plus a version check. Each method takes the current user's token and server info from
 * AppController and builds a request through RequestFactory. It pushes the request on the shared
 * HttpProxy and parses the JSON reply in that proxy's callback, so listeners are called on the
 * proxy's thread. Avatar upload chains two requests: the file upload, then a user-info update that
 * records the new avatar path. A status of 1 means success.
 */
package com.android.dragonfly.protocolImpl;

import com.android.dragonfly.AppController;
import com.android.dragonfly.meta.User;
import com.android.dragonfly.network.HttpProxy;
import com.android.dragonfly.network.Request;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;
import com.android.dragonfly.utils.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {

    /**
     * State represent success
     * */
    private static final int STATE_SUCCESS = 1;

    /**
     * Path of the second request in the avatar chain.
     */
    private static final String CHANGE_USER_INFO_FOLDER = "CHG_USERINFO";

    private static final String CHANGE_PWD = "CHG_PWD";

    private static final String CHECK_VER = "CHECK_VER";
    /**
     * Same value as CHANGE_USER_INFO_FOLDER, so name changes and avatar updates go to the same
     * path.
     */
    private static final String CHANGE_USER_NAME = "CHG_USERINFO";

    private HttpProxy mProxy;
    private AppController mController;

    public UploadHelper(HttpProxy httpProxy, AppController controller) {
        mProxy = httpProxy;
        mController = controller;
    }

    /**
     * The listener gets onError(0) when either request gives no output or its reply lacks a
     * required key. A rejected first step is reported through onRequestResult with msg set.
     */
    public void uploadAvatar(String filePath, final AsyncResultListener<UploadResult> listener) {
        User userInfo = mController.getCurrentUser();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("avartar_path", filePath);

        String uploadBasePath = userInfo.getServerInfo().getUploadBaseUrl();
        String uploadAvartarFolder = userInfo.getServerInfo().getUploadHeadFolder();
        String token = userInfo.getToken();

        // The token goes in the query string: base B, folder F and token T give BF?token=T, with
        // no separator added between base and folder.
        String uri = uploadBasePath + uploadAvartarFolder + "?token=" + token;

        Request request = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .UPLOAD_AVARTAR, uri, parameters);

        mProxy.pushRequest(request, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                if (output == null || output.getType() != Request.OutputType.STRING) {
                    LogUtils.e("Response Exception");
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    final UploadResult result = new UploadResult();
                    try {
                        // The first reply's status becomes loginState; any value but 1 ends the
                        // chain here with the server's msg and no second request.
                        result.loginState = jo.getInt("status");
                        if (result.loginState != STATE_SUCCESS) {
                            result.msg = jo.getString("msg");
                            listener.onRequestResult(result);
                            return;
                        }
                        // Holds 1 for now; the second reply's status replaces it.
                        result.uploadState = jo.getInt("status");
                        String avatarFolder = jo.getString("new_avatar");
                        // Strip stray '' from the returned folder
                        avatarFolder = avatarFolder.replace("''", "");
                        result.avartarFolder = avatarFolder;

                        // The second request goes to the data server, not the upload server. The
                        // same map is reused, so it still carries avartar_path next to new_avatar
                        // and token.
                        String uploadUri = CommonUtils.buildWholeAPIUrl(mController.getDataServer(),
                                CHANGE_USER_INFO_FOLDER);
                        parameters.put("new_avatar", avatarFolder);
                        // The token is read again from the current user when the first reply
                        // arrives.
                        User user = mController.getCurrentUser();
                        parameters.put("token", user.getToken());
                        Request updateFolderRequest = RequestFactory.getRequestAccordingToType
                                (RequestFactory.RequestBuildType
                                        .UPLOAD_USER_AVATAR, uploadUri, parameters);
                        mProxy.pushRequest(updateFolderRequest, new Request
                                .RequestAvailableListener() {
                            @Override
                            public void onRequestResult(Request.OutputData output) {
                                // Only null is checked here, not the output type.
                                if (output == null) {
                                    listener.onError(0);
                                    return;
                                }
                                String userInfoUpdateOutput = new String(output.getOutputData());
                                JSONObject object = CommonUtils.parseJsonObject
                                        (userInfoUpdateOutput);
                                try {
                                    int status = object.getInt("status");
                                    // The final result carries loginState from the first reply and
                                    // uploadState from this one.
                                    result.uploadState = status;

                                } catch (JSONException e) {
                                    listener.onError(0);
                                    return;
                                }
                                listener.onRequestResult(result);
                            }
                        });


                    } catch (JSONException e) {
                        // A key missing from the first reply ends in onError(0), and no second
                        // request is sent.
                        e.printStackTrace();
                        listener.onError(0);
                    }
                }
            }
        });
    }

    /**
     * Unlike uploadAvatar, a parse error still reaches onRequestResult. Without status the result
     * keeps uploadState 0 and a null path; without only file_path, uploadState is set and the path
     * stays null.
     */
    public void uploadFile(String filePath, final AsyncResultListener<UploadFileResult> listener) {
        User userInfo = mController.getCurrentUser();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("upload_file", filePath);

        String uploadBasePath = userInfo.getServerInfo().getUploadBaseUrl();
        String uploadFilePath = userInfo.getServerInfo().getUploadFileFolder();
        String token = userInfo.getToken();

        // Same URI pattern as the avatar upload, but with the file folder.
        String uri = uploadBasePath + uploadFilePath + "?token=" + token;

        Request request = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .UPLOAD_FILE, uri, parameters);

        mProxy.pushRequest(request, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                if (output == null) {
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    UploadFileResult result = new UploadFileResult();
                    try {
                        result.uploadState = jo.getInt("status");
                        String fileRelativePath = jo.getString("file_path");
                        // Removes every '' pair, as is done for the avatar folder.
                        fileRelativePath = fileRelativePath.replace("''", "");
                        LogUtils.v("file path is " + fileRelativePath);
                        result.uploadPath = fileRelativePath;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onRequestResult(result);
                }
            }
        });

    }

    /**
     * A parse error is not reported as an error. Without status the listener gets uploadState 0;
     * when new_user_name is missing on success, it gets the status with a null name.
     */
    public void uploadNewUserName(String name, final AsyncResultListener<UploadUserNameResult>
            listener) {
        User userInfo = mController.getCurrentUser();

        Map<String, String> parameters = new HashMap<String, String>();
        String token = userInfo.getToken();
        parameters.put("token", token);
        parameters.put("new_user_name", name);

        String uploadUri = CommonUtils.buildWholeAPIUrl(mController.getDataServer(),
                CHANGE_USER_NAME);

        Request request = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .UPLOAD_USER_NAME, uploadUri, parameters);

        mProxy.pushRequest(request, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                if (output == null) {
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    UploadUserNameResult result = new UploadUserNameResult();
                    try {
                        result.uploadState = jo.getInt("status");
                        if (result.uploadState == STATE_SUCCESS) {
                            result.newUserName = jo.getString("new_user_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onRequestResult(result);
                }
            }
        });

    }

    /**
     * The three password fields are sent as given; nothing here compares newPwd with
     * newPwdConfirm.
     */
    public void uploadNewUserPwd(String curPwd, final String newPwd, String newPwdConfirm,
                                 final AsyncResultListener<UploadUserPwdResult> listener) {
        User userInfo = mController.getCurrentUser();

        Map<String, String> parameters = new HashMap<String, String>();
        String token = userInfo.getToken();
        parameters.put("token", token);
        parameters.put("cur_pwd", curPwd);
        parameters.put("new_pwd", newPwd);
        parameters.put("new_pwd1", newPwdConfirm);

        String uploadUri = CommonUtils.buildWholeAPIUrl(mController.getDataServer(),
                CHANGE_PWD);

        Request request = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .UPLOAD_USER_PWD, uploadUri, parameters);

        mProxy.pushRequest(request, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                if (output == null) {
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    UploadUserPwdResult result = new UploadUserPwdResult();
                    try {

                        result.uploadState = jo.getInt("status");

                        // On any status other than 1 the server's msg is returned and newUserPwd
                        // stays null.
                        if (result.uploadState != STATE_SUCCESS) {
                            result.msg = jo.getString("msg");
                            listener.onRequestResult(result);
                            return;
                        }

                        // On success newUserPwd is the password the caller sent, not a value from
                        // the reply.
                        result.newUserPwd = newPwd;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also reached after a parse error: a missing status leaves uploadState 0, and
                    // a failure status with no msg leaves msg null.
                    listener.onRequestResult(result);
                }
            }
        });

    }


    /**
     * Sends no parameters; the factory gets null for the map.
     */
    public void checkVersion(final AsyncResultListener<CheckVersionResult> listener) {
        String uploadUri = CommonUtils.buildWholeAPIUrl(mController.getDataServer(),
                CHECK_VER);

        Request request = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .CHECK_VER, uploadUri, null);

        mProxy.pushRequest(request, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                if (output == null) {
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    CheckVersionResult result = new CheckVersionResult();
                    // A missing version leaves both fields null and a missing url leaves only url
                    // null, yet the result is still delivered.
                    try {
                        result.newVersion = jo.getString("version");
                        result.url = jo.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onRequestResult(result);
                }
            }
        });

    }


    /**
     * loginState and uploadState hold the two statuses of the avatar chain; msg comes only from a
     * failed first step, avartarFolder only from a successful one.
     */
    public static class UploadResult {
        public int loginState;
        public String msg;
        public int uploadState;
        public String avartarFolder;
    }

    /**
     * Class indicates the upload result, field 'newUserName' is set only on success
     * */
    public static class UploadUserNameResult {
        public int uploadState;
        public String newUserName;
    }


    /**
     * newUserPwd is set only on success; msg can only be set on failure.
     */
    public static class UploadUserPwdResult {
        public int uploadState;
        public String newUserPwd;
        public String msg;
    }

    /**
     * uploadPath is the server's file_path with '' pairs removed.
     */
    public static class UploadFileResult {
        public int uploadState;
        public String uploadPath;
    }

    /**
     * Both fields come straight from the reply; no version comparison happens here.
     */
    public static class CheckVersionResult {
        public String newVersion;
        public String url;
    }
}
