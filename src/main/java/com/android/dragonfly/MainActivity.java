/*
 * Hosts the main screen: four tab fragments switched by bottom buttons, a full-screen WebView
 * overlay for H5 pages, and a hold-to-record audio overlay. At startup it fetches user info, may
 * log in again with the stored credentials, and checks for a newer version, all through async
 * helpers whose callbacks update the shared User held by the AppController. WebView navigations
 * are filtered: document links open in an external viewer, the homework base URL closes the
 * overlay, and gallery js-call URLs are parsed into upload requests. A picked or captured photo is
 * cropped and uploaded, or a recording is uploaded, and the result goes back to the page as a
 * response URL built from the original call's parameters plus the upload state and path.
 */
package com.android.dragonfly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragonfly.meta.ServerInfo;
import com.android.dragonfly.meta.User;
import com.android.dragonfly.protocolImpl.AsyncResultListener;
import com.android.dragonfly.protocolImpl.LoginHelper;
import com.android.dragonfly.protocolImpl.UploadHelper;
import com.android.dragonfly.protocolImpl.UserInfoHelper;
import com.android.dragonfly.ui.PressedMenuItem;
import com.android.dragonfly.ui.SingleChooser;
import com.android.dragonfly.utils.CommonUtils;
import com.android.dragonfly.utils.LogUtils;
import com.example.drangonfly.R;
import com.velrono.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Main activity
 */
public class MainActivity extends Activity implements AsyncResultListener<UserInfoHelper.UserInfo>,
        View.OnClickListener, H5Proxy {
    public static final String CROP_ACTION = "com.android.camera.action.CROP";
    /**
     * Request codes passed to the chooser and matched in onActivityResult; they must stay distinct
     * from each other and from any code the current fragment claims in onResult, because the
     * fragment is asked first.
     */
    public static final int REQ_PICK_FROM_ALBUM = 65536;
    public static final int REQ_PICK_FROM_CAMERA = 65537;
    public static final int REQ_CROP = 65538;

    /**
     * Matched with a case-sensitive endsWith in shouldOverrideUrlLoading, so a URL ending in
     * ".PDF" or carrying a query after the suffix does not match and falls through to the later
     * checks.
     */
    private static final String EXCEL_03_SUFFIX = ".xls";
    private static final String EXCEL_07_SUFFIX = ".xlsx";
    private static final String WORD_03_SUFFIX = ".doc";
    private static final String WORD_07_SUFFIX = ".docx";
    private static final String PDF_SUFFIX = ".pdf";

    /**
     * Prefix of intercepted page calls; parseJSCall strips it and reads the rest as key=value
     * pairs joined by "&". A call starting with the second prefix is not matched by readH5 or
     * responseH5.
     */
    private static final String H5_CAM_HEAD = "js-call://gallery?";
    private static final String H5_AUD_HEAD = "js-call://record?";
    /**
     * Keys read from the parsed call; "type" equal to VOICE_TYPE opens the recorder instead of the
     * picture chooser.
     */
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String VOICE_TYPE = "voice";
    private static final String CB_OPTION = "cbOptions";
    /**
     * Single fixed file shared by the recorder and the uploader: ACTION_DOWN deletes it before
     * recording, and handler case 1 uploads it.
     */
    public static final String OUTPUT_AUDIO_PATH=Environment.getExternalStorageDirectory()+"/audioSample.mp3";


    /**
     * onActivityResult takes the camera picture from the first path and uploads the crop result
     * from the second.
     */
    public static final String OUTPUT_CAMERA_PIC_PATH = Environment
            .getExternalStorageDirectory() + "/tmp.jpg";
    public static final String OUTPUT_CAMERA_CROP_PATH = Environment
            .getExternalStorageDirectory() + "/crop_tmp.jpg";

    private TextView mTitleText;
    private View mBottomWrapper;
    private View mMainWebWrapper;
    private TextView mMainTitle;
    private View mMainBack;
    private WebView mMainWeb;
    private SingleChooser mChooser;
    private TextView mRecorderButton;
    private View mRecorderCancel;
    private View mRecorderWrapper;
    private View mWebCover;

    /**
     * Created when the activity is constructed, with the fixed audio path, so every recording
     * reuses the same file; it gets its handler in onCreate.
     */
    private RecMicToMp3 mRecMicToMp3 =new RecMicToMp3(OUTPUT_AUDIO_PATH,8000);

    /**
     * Receives the recorder's status messages; built in initializeHandler, which onCreate calls
     * before setHandle passes it to the recorder.
     */
    private Handler mMainHandler;
    /**
     * Set when a press on the record button is cancelled and consumed once by handler case 1, so
     * that cancelled recording is not uploaded.
     */
    private boolean mNeedIgnore=false;

    /**
     * Fragment caches, using for fragment management
     */
    List<BasicFragment> mFragmentCache = new ArrayList<BasicFragment>();
    /**
     * The four tab fragments; mCurrentFragment holds the shown one and is compared by identity in
     * onClick and updateFragment.
     */
    BasicFragment mFragmentHomework;
    BasicFragment mFragmentNotice;
    BasicFragment mFragmentScore;
    BasicFragment mFragmentMe;
    BasicFragment mCurrentFragment;

    /**
     * Looked up lazily in updateButtons, which onCreate runs before it marks mHomeworkButton as
     * pressed.
     */
    PressedMenuItem mHomeworkButton;
    PressedMenuItem mNoticeButton;
    PressedMenuItem mScoreButton;
    PressedMenuItem mMeButton;

    /**
     * Uploading helper
     */
    private UploadHelper mUploadHelper;
    /**
     * Listener from the most recent gallery call; every upload result, photo or audio, is
     * delivered to it.
     */
    private OnUploadReadyListener mListener;

    private UserInfoHelper mUserInfoHelper;

    /**
     * Set from outside through setUserInfoReadyListener; if it is still null when user info
     * arrives, nobody is notified.
     */
    private OnUserInfoReadyListener mUserInfoReadyListener;

    /**
     * Progress dialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Controller, hold global attributes
     */
    private AppController mController;

    /**
     * Check version listener
     */
    private final AsyncResultListener<UploadHelper.CheckVersionResult> mVersionCheckListener =
            new AsyncResultListener<UploadHelper.CheckVersionResult>() {
                // When the server version is newer, shows a dialog whose positive button opens
                // result.url through ACTION_VIEW and whose negative button or Back key dismisses
                // it.
                @Override
                public void onRequestResult(final UploadHelper.CheckVersionResult result) {
                    // Only when an update is needed is a dialog shown on the UI thread.
                    if (CommonUtils.needUpdateVersion(DragonflyApplication.VERSION, result.newVersion)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.new_version_title)
                                        .setMessage(R.string.new_vesion_msg)
                                        .setPositiveButton(R.string.new_version_positive,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Intent it = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(result.url));
                                                        startActivity(it);
                                                    }
                                                });
                                builder.setNegativeButton(R.string.new_version_negitive,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                // Back closes the dialog and consumes the key; every other key
                                // returns false so the default dialog handling runs.
                                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                         KeyEvent event) {
                                        boolean result = false;
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_BACK:
                                                dialog.dismiss();
                                                result = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        return result;
                                    }
                                });
                                builder.create().show();
                            }
                        });
                    }
                }

                // A failed version check is ignored, so no dialog is shown.
                @Override
                public void onError(int errorCode) {
                }
            };

    /**
     * Listener for auto login
     */
    private final AsyncResultListener<LoginHelper.LoginResult> mAutoLoginCallback =
            new AsyncResultListener<LoginHelper.LoginResult>() {

                // A failed automatic login is ignored; the User keeps its stored token and server
                // info.
                @Override
                public void onError(int errorCode) {

                }

                // Stores the new token and server URLs on the shared User, then refreshes all four
                // fragments and the tab red dots on the UI thread so they pick up the new data.
                @Override
                public void onRequestResult(LoginHelper.LoginResult result) {
                    // update token
                    User u = mController.getCurrentUser();
                    u.setToken(result.Token);
                    u.updateServerInfo(result.FuncBaserUrl, result.UploadBaseUrl,
                            result.UploadFileFolder, result.UploadHeadFolder,
                            result.Funcs);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (BasicFragment frag : mFragmentCache) {
                                frag.updateFragmentUI();
                            }
                            updateButtons();
                        }
                    });
                }
            };

    /**
     * Upload finish listener
     */
    private final AsyncResultListener<UploadHelper.UploadFileResult> mUploadFileResultListener =
            new AsyncResultListener<UploadHelper.UploadFileResult>() {

                @Override
                public void onError(int errorCode) {
                    // A failed upload is answered as a result that is not a success, so the page
                    // hears of it and the dialog closes.
                    onRequestResult(new UploadHelper.UploadFileResult());
                }

                // With no pending listener the result is dropped.
                @Override
                public void onRequestResult(UploadHelper.UploadFileResult result) {
                    //call back, upload result finally.
                    if (mListener != null) {
                        mListener.onUploadReady(result);
                    }
                }
            };


    /**
     * Receives the final result of one upload, whether it succeeded or not.
     */
    public interface OnUploadReadyListener {
        void onUploadReady(UploadHelper.UploadFileResult result);
    }

    /**
     * Called after the user-info fields have been copied onto the current User.
     */
    public interface OnUserInfoReadyListener {
        void onUserInfoCallback();

    }

    /**
     * Order matters here: the handler must exist before setHandle, the WebView views before
     * initializeWebView, and updateButtons before initFragments and the setSelected call, since
     * mHomeworkButton is first assigned in updateButtons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeHandler();


        // The application object must be an AppController, or this cast throws.
        mController = (AppController) getApplication();

        mBottomWrapper = findViewById(R.id.bottom_button_wrapper);

        mMainWebWrapper = findViewById(R.id.main_web_wrapper);
        mMainTitle = (TextView) mMainWebWrapper.findViewById(R.id.main_web_title);
        mMainBack = mMainWebWrapper.findViewById(R.id.main_back);
        mMainWeb = (WebView) mMainWebWrapper.findViewById(R.id.main_web);
        mWebCover = mMainWebWrapper.findViewById(R.id.main_cover);
        initializeWebView();

        // chooser
        mChooser = (SingleChooser) findViewById(R.id.main_chooser);

        mUserInfoHelper = new UserInfoHelper(mController.getHttpProxy(), mController);
        mUploadHelper = new UploadHelper(mController.getHttpProxy(), mController);
        User user = mController.getCurrentUser();
        String token=user.getToken();
        // Asynchronous; the answer arrives in this activity's onRequestResult or onError.
        mUserInfoHelper.getUserInfo(token, this);
        updateButtons();
        initFragments();
        mHomeworkButton.setSelected(PressedMenuItem.SelectedState.PRESSED);


        mRecorderWrapper = findViewById(R.id.recorder_button_wrapper);
        // Consuming every touch keeps taps on the recorder overlay from reaching the views
        // underneath it.
        mRecorderWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mRecorderButton = (TextView) mRecorderWrapper.findViewById(R.id.recorder_button);
        mRecorderCancel = mRecorderWrapper.findViewById(R.id.recorder_cancel);
        mRecorderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecorderWrapper.setVisibility(View.GONE);
            }
        });

        mRecMicToMp3.setHandle(mMainHandler);
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Press starts a fresh recording and turns the overlay green; release stops and hides it;
        // a cancelled gesture stops it and marks the recording to be ignored. The upload itself
        // happens later in handler case 1.
        mRecorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // remove the previous recording
                        File f = new File(OUTPUT_AUDIO_PATH);
                        if (f.exists()) {
                            f.delete();
                        }
                        // Starts writing to OUTPUT_AUDIO_PATH, which was just deleted, so no data
                        // from an earlier take remains.
                        mRecMicToMp3.start();
                        mRecorderWrapper.setBackgroundColor(getResources().getColor(R.color.dragonfly_green));
                        break;
                    }
                    // Only stops if still recording; the label change and the upload are left to
                    // the handler messages.
                    case MotionEvent.ACTION_UP: {
                        if (mRecMicToMp3.isRecording()) {
                            mRecMicToMp3.stop();
                        }
                        mRecorderWrapper.setVisibility(View.GONE);
                        mRecorderWrapper.setBackgroundColor(getResources().getColor(R.color.text_pressed));
                        break;
                    }
                    // Stops like a release, but sets mNeedIgnore first so handler case 1 skips the
                    // upload for this take.
                    case MotionEvent.ACTION_CANCEL: {
                        if (mRecMicToMp3.isRecording()) {
                            mRecMicToMp3.stop();
                        }
                        mRecorderWrapper.setBackgroundColor(getResources().getColor(R.color.text_pressed));
                        mNeedIgnore=true;
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
                // Returning true for every action keeps the button receiving the later UP or
                // CANCEL events of the same gesture.
                return true;
            }
        });

        // Logs in again with the stored name and password only when this activity was not opened
        // from a manual login.
        if (!getIntent().hasExtra(LoginHelper.MANUAL_LOGIN)) {
            LoginHelper loginHelper = new LoginHelper(mController.getHttpProxy(), mController);
            loginHelper.tryLogin(user.getLoginName(), user.getUserPwd(), mAutoLoginCallback);
        }

        // Runs on every creation; the listener shows a dialog only when CommonUtils reports that
        // an update is needed.
        mUploadHelper.checkVersion(mVersionCheckListener);
    }

    /**
     * Reached only by touches no child view consumed; it closes the chooser by clearing its focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mChooser.clearFocus();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Stops any recording still running before the activity goes away.
        mRecMicToMp3.stop();
        super.onDestroy();
    }

    @Override
    public boolean readH5(String jsCall, OnUploadReadyListener listener) {
        // Hides the recorder on every call, including calls that are not intercepted.
        mRecorderWrapper.setVisibility(View.GONE);

        boolean result = false;
        // show chooser
        if (jsCall.startsWith(H5_CAM_HEAD)) {
            // Only a gallery call takes the upload listener, so other pages leave a pending one.
            mListener = listener;
            LogUtils.v("intercepted jsCall is " + jsCall);

            UploadPhotoRequest request;
            Map<String, String> requestMap = parseJSCall(H5_CAM_HEAD, jsCall);
            request = new UploadPhotoRequest();
            request.id = requestMap.get(ID);
            request.type = requestMap.get(TYPE);
            request.option = requestMap.get(CB_OPTION);

            if (VOICE_TYPE.equals(request.type)) {
                mRecorderWrapper.setVisibility(View.VISIBLE);
            } else {

                LogUtils.v(String.format("id is %s, type is %s, option is %s",
                        request.id, request.type, request.option));
                showChooser(REQ_PICK_FROM_ALBUM, REQ_PICK_FROM_CAMERA);
            }
            result = true;
        }


        return result;
    }

    /**
     * Passes the request codes the chooser should use when it starts the picker activities.
     */
    public void showChooser(int... requestCodes) {
        ChooserBuilder.getInstance().buildChooser(this, mChooser, requestCodes);
    }

    private static Map<String, String> parseJSCall(String header, String jsCall) {
        String contents = jsCall.replace(header, "");
        String[] kvpair = contents.split("&");
        Map<String, String> result = new HashMap<String, String>();
        for (String kv : kvpair) {
            String[] pairs = kv.split("=");
            result.put(pairs[0], pairs.length > 1 ? pairs[1] : "");
        }
        return result;
    }

    /**
     * Respond to H5 page
     *
     * @param result
     */
    @Override
    public void responseH5(WebView webview, final String jsCall,
                           UploadHelper.UploadFileResult result) {
        // Rebuilds the parameters from the same js-call so the page can match the reply to its
        // request; any other kind of call sends nothing and leaves the progress dialog up.
        Map<String, String> requestMap = null;
        if (jsCall.startsWith(H5_CAM_HEAD)) {
            requestMap = parseJSCall(H5_CAM_HEAD, jsCall);
        }

        if (requestMap != null) {
            // The upload state is turned into text by concatenation; file_path is the uploaded
            // path from the result.
            requestMap.put("result", "" + result.uploadState);
            requestMap.put("file_path", result.uploadPath);

            // The progress dialog is dismissed whatever the state, so a refused upload does not
            // leave the non-cancelable dialog up.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            final String responseJS = CommonUtils.getH5ResponseUrl(requestMap);
            LogUtils.v("h5 native call is : " + responseJS);
            // Loading happens on the UI thread because this can be reached from the upload
            // helper's callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.loadUrl(responseJS);
                }
            });
        }
    }

    /**
     * Shows the loading cover until onPageFinished hides it, and clears history so onBackPressed
     * measures its back stack from this page.
     */
    @Override
    public void loadUrl(String url) {
        mWebCover.setVisibility(View.VISIBLE);
        mMainWebWrapper.setVisibility(View.VISIBLE);
        mMainWeb.clearView();
        mMainWeb.clearHistory();
        mMainWeb.loadUrl(url);
    }

    /**
     * True only for an exact match of the homework base URL (FuncBaseUrl plus Tab0Folder) or that
     * URL followed by "?token=" and the current token. With base "FT" and token "K", it accepts
     * "FT" and "FT?token=K" but not "FT?token=K&x=1".
     */
    private boolean isBaseUrl(String url) {
        User user = mController.getCurrentUser();
        ServerInfo serverInfo = user.getServerInfo();
        String baseHomeworkUrl = serverInfo.getFuncBaseUrl() + serverInfo.getTab0Folder();
        String homeworkUrl = baseHomeworkUrl + "?token=" + user.getToken();
        return homeworkUrl.equals(url) || baseHomeworkUrl.equals(url);
    }

    private void initializeWebView() {

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.e("message is " + message);
                return super.onJsAlert(view, url, message, result);
            }
        };
        mMainWeb.getSettings().setJavaScriptEnabled(true);
        mMainWeb.getSettings().setDomStorageEnabled(true);
        mMainWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Returning true stops the WebView loading the URL. Checks in order: document suffixes
        // open externally; the homework base URL closes the overlay through onBackPressed and
        // forces a refresh of the current fragment; otherwise a recognised gallery call is handled
        // natively and anything else loads normally.
        WebViewClient webViewClient=new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                if (url.endsWith(EXCEL_03_SUFFIX) || url.endsWith(EXCEL_07_SUFFIX)
                        || url.endsWith(WORD_03_SUFFIX) || url.endsWith(WORD_07_SUFFIX)
                        || url.endsWith(PDF_SUFFIX)) {
                    navigateToBrowser(url);
                }else if (isBaseUrl(url)) {
                    // navigate base
                    onBackPressed();
                    if (mCurrentFragment != null) {
                        mCurrentFragment.forceUpdateFragmentUI();
                    }
                } else {
                    if (!parseNativeCall(url)){
                        result=false;
                    }
                }
                return result;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview,
                                                              String url) {
                return super.shouldInterceptRequest(webview, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webview, String url,
                                               boolean flag) {
                super.doUpdateVisitedHistory(webview, url, flag);
            }

            // Hides the cover laid over the page by loadUrl.
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebCover.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        };
        mMainWeb.setWebViewClient(webViewClient);
        mMainWeb.setWebChromeClient(webChromeClient);
    }

    /**
     * Hands the document URL to whatever app handles ACTION_VIEW for it, leaving the WebView on
     * its current page.
     */
    private void navigateToBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }


    /**
     * Routes a page URL into readH5 with a listener that answers the same URL on the main WebView
     * once the upload finishes.
     */
    private boolean parseNativeCall(final String url) {
        Log.w("Tinma","parseNativeCall "+url);
        boolean result = readH5(url, new OnUploadReadyListener() {
            @Override
            public void onUploadReady(UploadHelper.UploadFileResult result) {

                responseH5(mMainWeb, url, result);

            }
        });
        return result;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null stops
     * notification.
     */
    public void setUserInfoReadyListener(OnUserInfoReadyListener listener) {
        this.mUserInfoReadyListener = listener;
    }


    /**
     * Copies the profile fields onto the shared User before notifying the listener, so the
     * listener reads updated values.
     */
    @Override
    public void onRequestResult(UserInfoHelper.UserInfo result) {
        User user = mController.getCurrentUser();
        user.setAvatar(result.avatarPath);
        user.setPhoneNum(result.phoneNum);
        user.setTitle(result.title);
        user.setUserName(result.displayName);
        user.setSchoolName(result.schoolName);
        user.setClassName(result.className);

        if (mUserInfoReadyListener != null) {
            mUserInfoReadyListener.onUserInfoCallback();
        }
    }

    /**
     * The current fragment gets the first chance at every result; if it claims it, or the user
     * cancelled, nothing else happens. Otherwise an album or camera pick leads to a crop request,
     * and a finished crop starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentFragment.onResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Uri uri = null;
        String outputPath = null;

        // pick image from album or camera, then crop it
        switch (requestCode) {
            case REQ_PICK_FROM_ALBUM:
            case REQ_PICK_FROM_CAMERA: {
                // get image path
                if (requestCode == REQ_PICK_FROM_ALBUM) {
                    // Here outputPath only feeds the log line below; the crop request uses the
                    // URI.
                    uri = data.getData();
                    outputPath =
                            CommonUtils.getFilePath(getApplicationContext(), uri);
                } else {
                    // The camera branch never reads the intent and uses the fixed picture file.
                    outputPath = OUTPUT_CAMERA_PIC_PATH;
                    uri = Uri.fromFile(new File(OUTPUT_CAMERA_PIC_PATH));
                }
                // Both sources go through cropping; the crop result comes back as REQ_CROP.
                ChooserBuilder.requestForCropImg(this, REQ_CROP, uri);
            }
            break;

            case REQ_CROP: {
                // Created once and reused. It is non-cancelable so it stays up until responseH5
                // answers the page.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getString(R.string.main_upload_photo));
                }
                mProgressDialog.show();
                outputPath = OUTPUT_CAMERA_CROP_PATH;
                // The crop output file is uploaded; the result goes through
                // mUploadFileResultListener to the page that asked for the photo.
                startFileUploading(outputPath);
                break;
            }
        }

        LogUtils.v("output path is " + outputPath);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by photo and audio uploads, so both report through the same listener and mListener.
     */
    private void startFileUploading(String imgPath) {
        mUploadHelper.uploadFile(imgPath, mUploadFileResultListener);
    }

    /**
     * A failed user-info request is ignored; the User keeps its previous profile fields.
     */
    @Override
    public void onError(int errorCode) {
    }

    /**
     * Adds all four fragments to the same container in one transaction, and hides every one except
     * homework before commit, so only homework shows at start.
     */
    private void initFragments() {
        mFragmentHomework = new HomeworkFragment();
        mFragmentNotice = new AnnouncementFragment();
        mFragmentScore = new ScoreFragment();
        mFragmentMe = new MeFragment();
        mFragmentCache.add(mFragmentHomework);
        mFragmentCache.add(mFragmentNotice);
        mFragmentCache.add(mFragmentScore);
        mFragmentCache.add(mFragmentMe);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.content_wrapper, mFragmentHomework);
        ft.add(R.id.content_wrapper, mFragmentNotice);
        ft.add(R.id.content_wrapper, mFragmentScore);
        ft.add(R.id.content_wrapper, mFragmentMe);
        mCurrentFragment = mFragmentHomework;
        updateFragment(ft, mCurrentFragment);
        ft.commit();
    }

    /**
     * Acts on both sides: the transaction shows or hides each cached fragment, and the fragment's
     * own show or hide is called too. Only the fragment being shown is told to update its UI.
     */
    private void updateFragment(FragmentTransaction ft, Fragment fragmentToShow) {
        for (BasicFragment frag : mFragmentCache) {
            if (fragmentToShow == frag) {
                ft.show(frag);
                frag.show();
                frag.updateFragmentUI();
            } else {
                ft.hide(frag);
                frag.hide();
            }
        }
    }

    /**
     * Safe to call more than once, since views are looked up only when still null. Indexes 0, 1
     * and 2 of isNotify drive the homework, notice and score red dots; the Me tab has none, and
     * dots are only ever set to true here, never cleared.
     */
    private void updateButtons() {
        User user = mController.getCurrentUser();
        // view
        if (mHomeworkButton == null) {
            mHomeworkButton = (PressedMenuItem) findViewById(R.id.button_homework);
        }
        mHomeworkButton.setOnClickListener(this);

        if (mNoticeButton == null) {
            mNoticeButton = (PressedMenuItem) findViewById(R.id.button_notice);
        }
        mNoticeButton.setOnClickListener(this);
        if (mScoreButton == null) {
            mScoreButton = (PressedMenuItem) findViewById(R.id.button_score);
        }
        mScoreButton.setOnClickListener(this);
        if (mMeButton == null) {
            mMeButton = (PressedMenuItem) findViewById(R.id.button_me);
        }
        mMeButton.setOnClickListener(this);

        // set red dot
        if (user.isNotify(0)) {
            mHomeworkButton.setHasNotice(true);
        }
        mHomeworkButton.setOnClickListener(this);

        if (user.isNotify(1)) {
            mNoticeButton.setHasNotice(true);
        }
        if (user.isNotify(2)) {
            mScoreButton.setHasNotice(true);
        }
    }

    /**
     * Tapping the current tab returns early, with no transaction. The Me tab leaves the title as
     * it was. Only the four tab buttons get this listener, which makes the cast to PressedMenuItem
     * below hold.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_homework:
                if (mCurrentFragment != mFragmentHomework) {
                    mCurrentFragment = mFragmentHomework;
                    mMainTitle.setText(R.string.homework_title);
                } else {
                    return;
                }
                break;
            case R.id.button_notice:
                if (mCurrentFragment != mFragmentNotice) {
                    mCurrentFragment = mFragmentNotice;
                    mMainTitle.setText(R.string.announcement_title);
                } else {
                    return;
                }
                break;
            case R.id.button_score:
                if (mCurrentFragment != mFragmentScore) {
                    mCurrentFragment = mFragmentScore;
                    mMainTitle.setText(R.string.score_title);
                } else {
                    return;
                }
                break;
            case R.id.button_me:
                if (mCurrentFragment != mFragmentMe) {
                    mCurrentFragment = mFragmentMe;
                } else {
                    return;
                }
                break;
            default:
                break;
        }

        // Switching tabs also closes the recorder overlay.
        mRecorderWrapper.setVisibility(View.GONE);
        setTabSelected((PressedMenuItem) v);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        updateFragment(ft, mCurrentFragment);
        ft.commit();
    }

    /**
     * Back closes the topmost layer first: chooser, then recorder, then the web overlay, and only
     * then the activity. In the web overlay with history A, B, C at index 2 it goes back to B; at
     * index 1 or 0 it rewinds to the first page and hides the overlay.
     */
    @Override
    public void onBackPressed() {
        if (mChooser.getVisibility() == View.VISIBLE) {
            mChooser.clearFocus();
        } else if (mRecorderWrapper.getVisibility() == View.VISIBLE) {
            mRecorderWrapper.setVisibility(View.GONE);
        } else if (mMainWebWrapper.getVisibility() == View.VISIBLE) {
            int index= mMainWeb.copyBackForwardList().getCurrentIndex();
            Log.v("Tinma","current index is "+index);
            if (index<=1){
                while (mMainWeb.canGoBack()){
                    mMainWeb.goBack();
                }
                Log.v("Tinma","setMainWebGone");
                mMainWebWrapper.setVisibility(View.GONE);
            }else {
                if (mMainWeb.canGoBack()) {
                    mMainWeb.goBack();
                } else {
                    Log.v("Tinma","setMainWebGone",new Throwable());
                    mMainWebWrapper.setVisibility(View.GONE);
                }
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Resets all four tabs before pressing the given one, so exactly one tab shows as pressed.
     */
    private void setTabSelected(PressedMenuItem item) {
        mHomeworkButton.setSelected(PressedMenuItem.SelectedState.NORMAL);
        mNoticeButton.setSelected(PressedMenuItem.SelectedState.NORMAL);
        mScoreButton.setSelected(PressedMenuItem.SelectedState.NORMAL);
        mMeButton.setSelected(PressedMenuItem.SelectedState.NORMAL);
        item.setSelected(PressedMenuItem.SelectedState.PRESSED);
    }

    /**
     * Fields parsed from a gallery call; only type changes behaviour, while id and option are only
     * logged.
     */
    private static class UploadPhotoRequest {
        String id;
        String type;
        String option;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread in onCreate, so recorder messages update views safely.
     */
    private void initializeHandler() {
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Case 0 switches the label to its stop text.
                    case 0:
                        mRecorderButton.setText(R.string.homework_stop_record);
                        break;
                    // Case 1 restores the record label; after a cancelled press it clears the flag
                    // and stops there, otherwise it hides the overlay and uploads the audio file
                    // through the same listener as photos.
                    case 1:
                        mRecorderButton.setText(R.string.homework_record);
                        if (mNeedIgnore){
                            mNeedIgnore=false;
                            return;
                        }
                        mRecorderWrapper.setVisibility(View.GONE);
                        startFileUploading(OUTPUT_AUDIO_PATH);
                        break;
                    // Cases 2 to 8 each show a fixed toast, reset the label and hide the overlay;
                    // cases 2, 3 and 5 to 8 also disable the record button, which nothing in this
                    // class enables again.
                    case 2:
                        Toast.makeText(MainActivity.this, "内存申请失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    case 3:
                        Toast.makeText(MainActivity.this, "创建文件失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    // Case 4 disables the wrapper view instead of the record button.
                    case 4:
                        Toast.makeText(MainActivity.this, "录音启动失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderWrapper.setVisibility(View.GONE);
                        mRecorderWrapper.setEnabled(false);
                        break;
                    case 5:
                        Toast.makeText(MainActivity.this, "录音失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    case 6:
                        Toast.makeText(MainActivity.this, "录音编码失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    case 7:
                        Toast.makeText(MainActivity.this, "文件写入失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                    case 8:
                        Toast.makeText(MainActivity.this, "文件关闭失败", Toast.LENGTH_LONG).show();
                        mRecorderButton.setText(R.string.homework_record);
                        mRecorderButton.setEnabled(false);
                        mRecorderWrapper.setVisibility(View.GONE);
                        break;
                }
            }

        };
    }
}
