/*
 * Sends a login request with the user name and the already encoded password to the login server's
 * LOGIN path, then turns the JSON reply into a LoginResult. The request goes through the shared
 * HttpProxy, so the reply is parsed in the proxy's callback and the caller's listener is called
 * from there. No output, a non-string output type, or a required key that is missing or has the
 * wrong type all end in onError(0). Otherwise onRequestResult gets the full result.
 */
package com.android.dragonfly.protocolImpl;

import com.android.dragonfly.AppController;
import com.android.dragonfly.meta.Func;
import com.android.dragonfly.network.HttpProxy;
import com.android.dragonfly.network.Request;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;
import com.android.dragonfly.utils.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    private static final String LOGIN_FOLDER = "LOGIN";
    private HttpProxy mProxy;
    private AppController mController;

    public static final String MANUAL_LOGIN = "manual_login";

    public LoginHelper(HttpProxy proxy, AppController controller) {
        mProxy = proxy;
        mController = controller;
    }

    /**
     * Returns at once; the listener is called later from the proxy's callback.
     */
    public void tryLogin(String userName, String encodedPwd, final
    AsyncResultListener<LoginResult> listener) {
        Map<String, String> loginParam = new HashMap<String, String>();
        loginParam.put("user_name", userName);
        loginParam.put("pwd", encodedPwd);

        // The factory decides the request shape for LOGIN_REQ; the map supplies its parameters.
        Request req = RequestFactory.getRequestAccordingToType(RequestFactory.RequestBuildType
                .LOGIN_REQ, CommonUtils.buildWholeAPIUrl(mController.getLoginServer(), LOGIN_FOLDER),
                loginParam);
        mProxy.pushRequest(req, new Request.RequestAvailableListener() {
            @Override
            public void onRequestResult(Request.OutputData output) {
                // Only STRING output is parsed, since the body is decoded to text.
                if (output == null || output.getType() != Request.OutputType.STRING) {
                    LogUtils.e("Response type exception");
                    listener.onError(0);
                } else {
                    // new String decodes the bytes with the platform default charset.
                    JSONObject jo = CommonUtils.parseJsonObject(new String(output.getOutputData()));
                    LogUtils.v("print output : " + output);

                    // Starting values only; on a parse error the code returns before a result is
                    // built, so they are never handed out.
                    String token = "";
                    String baseUri = "";
                    Func[] funcs = null;
                    int status = 0;
                    String uploadBaseUrl = "";
                    String uploadFileFolder = "";
                    String uploadHeadFolder = "";
                    try {

                        // funcs is read first, so a reply without it fails before status is looked
                        // at; an empty array gives a zero-length Funcs.
                        JSONArray ja = jo.getJSONArray("funcs");

                        funcs = new Func[ja.length()];

                        for (int i = 0; i < ja.length(); i++) {
                            Func func = Func.parseFunc(ja.getJSONObject(i));
                            funcs[i] = func;
                        }

                        // The six remaining keys are required too; one missing key throws and
                        // turns the whole reply into onError(0).
                        status = jo.getInt("status");
                        token = jo.getString("token");
                        baseUri = jo.getString("func_base_url");
                        uploadBaseUrl = jo.getString("upload_base_url");
                        uploadFileFolder = jo.getString("upload_file_url");
                        uploadHeadFolder = jo.getString("upload_head_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(0);
                        return;
                    }

                    listener.onRequestResult(new LoginResult(token, baseUri, funcs, status,
                            uploadBaseUrl, uploadFileFolder, uploadHeadFolder));
                }
            }

        });

    }


    /**
     * Filled once from the login reply; Status is passed on as the server sent it and is not
     * checked here.
     */
    public class LoginResult {
        public String Token;
        /**
         * Base URL for functions, taken from func_base_url.
         */
        public String FuncBaserUrl;
        public Func[] Funcs;
        public int Status;
        public String UploadBaseUrl;
        public String UploadFileFolder;
        public String UploadHeadFolder;

        public LoginResult(String token, String server, Func[] funcs, int status, String
                uploadBaseUrl, String uploadFileFolder, String uploadHeadFolder) {
            Token = token;
            FuncBaserUrl = server;
            Funcs = funcs;
            Status = status;
            UploadBaseUrl = uploadBaseUrl;
            UploadFileFolder = uploadFileFolder;
            UploadHeadFolder = uploadHeadFolder;
        }
    }

}
