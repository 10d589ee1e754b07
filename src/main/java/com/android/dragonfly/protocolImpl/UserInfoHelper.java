/*
 * Fetches the current user's profile from the data server's USERINFO path and maps the JSON reply
 * into a UserInfo. If the locally held user already has some profile data, that copy goes to the
 * listener first, synchronously. The network request is still sent, so the listener can be called
 * twice: once on the caller's thread and once on the proxy's thread. A reply avatar path that
 * starts with / is prefixed with the user's upload base URL.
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

public class UserInfoHelper {
    private static final String FOLDER = "USERINFO";
    private HttpProxy mHttpProxy;
    private AppController mController;

    public UserInfoHelper(HttpProxy httpProxy, AppController controller) {
        mHttpProxy = httpProxy;
        mController = controller;
    }

    /**
     * The request sends the token passed in; the cached user is read from AppController
     * separately.
     */
    public void getUserInfo(String token, final AsyncResultListener<UserInfo> listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);

        User user = mController.getCurrentUser();
        // Cached data is used when at least one of name, title, avatar or phone is non-empty;
        // school and class are copied but don't decide this.
        if (!(user.getUserName().isEmpty() && user.getTitle().isEmpty() && user.getAvatar()
                .isEmpty() && user.getPhoneNum().isEmpty())) {
            UserInfo userInfo = new UserInfo();
            userInfo.displayName = user.getUserName();
            userInfo.title = user.getTitle();
            userInfo.phoneNum = user.getPhoneNum();

            userInfo.schoolName = user.getSchoolName();
            userInfo.className = user.getClassName();
            // The cached avatar is passed on as stored, without the base-URL handling used for the
            // reply below.
            userInfo.avatarPath = user.getAvatar();
            listener.onRequestResult(userInfo);

        }

        Request req = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .USER_INFO_REQ, CommonUtils.buildWholeAPIUrl(mController.getDataServer(),
                FOLDER), param);

        mHttpProxy.pushRequest(req, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                // Parse originating output to whole userInfo entity
                if (output == null || output.getType() != Request.OutputType.STRING) {
                    LogUtils.e("Response Exception");
                    listener.onError(0);
                } else {
                    String outputData = new String(output.getOutputData());
                    JSONObject jo = CommonUtils.parseJsonObject(outputData);
                    UserInfo userInfo = new UserInfo();
                    try {
                        // All six keys are required; a missing one gives onError(0) even when
                        // cached data was already delivered.
                        userInfo.displayName = jo.getString("display_name");
                        userInfo.phoneNum = jo.getString("phone_num");
                        userInfo.title = jo.getString("title");
                        userInfo.schoolName = jo.getString("school_name");
                        userInfo.className = jo.getString("class_name");
                        User user = mController.getCurrentUser();
                        String baseUrl = user.getServerInfo().getUploadBaseUrl();
                        // Every backslash is removed first. A path starting with / is taken as
                        // relative to the upload base URL, so /img/a.png becomes the base followed
                        // by /img/a.png; any other value is used unchanged.
                        String avatarFolder = jo.getString("avatar").replace("\\", "");
                        if (avatarFolder.startsWith("/")) {
                            userInfo.avatarPath = baseUrl + avatarFolder;
                        } else {
                            userInfo.avatarPath = avatarFolder;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(0);
                        return;
                    }
                    listener.onRequestResult(userInfo);
                }
            }
        });


    }


    /**
     * avatarPath is absolute when the reply gave a path starting with /, and is left as received
     * otherwise.
     */
    public static class UserInfo {
        public String displayName;
        public String phoneNum;
        public String title;

        public String avatarPath;
        public String schoolName;
        public String className;
    }

    /**
     * Listener notified when the basic user info is ready
     * */
    public interface UserInfoAsyncListener {
        void onBasicUserInfoReady(User info);
    }
}
