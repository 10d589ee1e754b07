/*
 * Holds the signed-in user's profile and session values, plus the function tabs and notification
 * flags received from the server. Each value is cached in a field and persisted to the
 * dragonfly_pref preferences file. Getters load a field from preferences while it is empty;
 * setters commit a new value only when it differs. updateServerInfo keeps the tab Funcs in memory
 * and passes URLs and tab folders to a ServerInfo sharing the same file. clearAllData resets the
 * session fields.
 */
package com.android.dragonfly.meta;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.drangonfly.R;

/**
 * 用户信息类
 *
 */
public class User {

    /**
     * Preference file shared with ServerInfo, so key names in both classes must not collide.
     */
    private static final String PREF_NAME = "dragonfly_pref";

    private Context mContext;

    private SharedPreferences mPreferences;
    // 用户显示用的名字
    private String mUserName = "";
    // 密码
    private String mUserPwd = "";
    // 学校名字
    private String mSchoolName = "";
    // 班级的名字
    private String mClassName = "";
    private String mToken = "";
    private String mTitle = "";
    // 登陆名
    private String mLoginName = "";
    // 电话号码
    private String mPhoneNum = "";
    private String mAvatar = "";
    /**
     * One notification flag per tab, with exactly three slots. Only updateServerInfo fills them,
     * so before it runs every flag is false.
     */
    private boolean[] mNotices = new boolean[3];
    /**
     * Kept in memory only and not persisted, so it stays null until updateServerInfo runs on this
     * instance.
     */
    private Func[] mFuncs;
    private ServerInfo mServerInfo;

    /**
     * Raw title codes kept in preferences; getTitle maps them to the localized strings loaded in
     * the constructor.
     */
    private static final String TITLE_STUDENT = "STUDENT";

    private static final String TITLE_TEACHER = "TEACHER";

    private String mTitleStudent;
    private String mTitleTeacher;

    public User(Context context) {
        mContext = context;
        mTitleStudent = mContext.getString(R.string.me_title_student);
        mTitleTeacher = mContext.getString(R.string.me_title_teacher);
        mPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        mServerInfo = new ServerInfo(context, PREF_NAME);
    }

    /**
     * commit writes the change synchronously on the calling thread before returning.
     */
    private void updatePref(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getUserName() {
        if (mUserName.isEmpty()) {
            mUserName = mPreferences.getString("display_name", "");
        }
        return mUserName;
    }

    public void setUserName(String UserName) {
        // Compares through getUserName so the stored value is loaded first; a value equal to what
        // is already saved writes nothing.
        if (!getUserName().equals(UserName)) {
            updatePref("display_name", UserName);
            mUserName = UserName;
        }
    }

    public String getUserPwd() {
        if (mUserPwd.isEmpty()) {
            mUserPwd = mPreferences.getString("pwd", "");
        }
        return mUserPwd;
    }

    public void setUserPwd(String UserPwd) {
        // Compares the cached field directly, without loading the stored password first; setting
        // an empty string before any read writes nothing.
        if (!mUserPwd.equals(UserPwd)) {
            updatePref("pwd", UserPwd);
            mUserPwd = UserPwd;
        }
    }

    public String getToken() {
        if (mToken.isEmpty()) {
            mToken = mPreferences.getString("token", "");
        }
        return mToken;
    }

    public void setToken(String token) {
        if (!getToken().equals(token)) {
            updatePref("token", token);
            mToken = token;
        }
    }

    public String getTitle() {
        if (mTitle.isEmpty()) {
            mTitle = mPreferences.getString("title", "");
        }
        // Example: a stored STUDENT returns the me_title_student string; any other value,
        // including empty, is returned unchanged.
        if (mTitle.equals(TITLE_STUDENT)) {
            return mTitleStudent;
        } else if (mTitle.equals(TITLE_TEACHER)) {
            return mTitleTeacher;
        }
        return mTitle;
    }

    public void setTitle(String title) {
        // loads the stored title first, so a cleared one is written even before it was read
        getTitle();
        if (!mTitle.equals(title)) {
            updatePref("title", title);
            mTitle = title;
        }
    }

    public String getLoginName() {
        if (mLoginName.isEmpty()) {
            mLoginName = mPreferences.getString("login_name", "");
        }
        return mLoginName;
    }

    public void setLoginName(String loginName) {
        // Compares the field without loading it first, like setUserPwd; the modify screen calls
        // this after a successful name change.
        if (!mLoginName.equals(loginName)) {
            updatePref("login_name", loginName);
            mLoginName = loginName;
        }
    }

    public String getPhoneNum() {
        if (mPhoneNum.isEmpty()) {
            mPhoneNum = mPreferences.getString("phone_num", "");
        }
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        if (!getPhoneNum().equals(phoneNum)) {
            updatePref("phone_num", phoneNum);
            mPhoneNum = phoneNum;
        }
    }

    public String getAvatar() {
        if (mAvatar.isEmpty()) {
            mAvatar = mPreferences.getString("avatar", "");
        }
        return mAvatar;
    }

    public void setAvatar(String url) {
        if (!getAvatar().equals(url)) {
            updatePref("avatar", url);
            mAvatar = url;
        }
    }

    public String getSchoolName() {
        if (mSchoolName.isEmpty()) {
            mSchoolName = mPreferences.getString("school_name", "");
        }
        return mSchoolName;
    }

    public void setSchoolName(String funcName) {
        if (!mSchoolName.equals(funcName)) {
            updatePref("school_name", funcName);
            mSchoolName = funcName;
        }
    }

    public String getClassName() {
        if (mClassName.isEmpty()) {
            mClassName = mPreferences.getString("class_name", "");
        }
        return mClassName;
    }

    public void setClassName(String funcName) {
        if (!mClassName.equals(funcName)) {
            updatePref("class_name", funcName);
            mClassName = funcName;
        }
    }

    /**
     * Returns null until updateServerInfo has stored the Funcs; an index outside the array throws.
     */
    public Func getFuncs(int index) {
        if (mFuncs == null) {
            return null;
        }

        return mFuncs[index];
    }

    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public boolean isNotify(int index) {
        // index must be 0–2, since mNotices has three slots.
        return mNotices[index];
    }

    public void updateServerInfo(String funcBaseUrl, String uploadBaseUrl,
            String uploadFolder, String uploadHeadFolder, Func... tabFolders) {
        // Expects exactly three Funcs. With fewer, the call fails at tabFolders[1] or [2] after
        // mFuncs and the URLs are already saved; with more, the loop overflows mNotices.
        mFuncs = tabFolders;
        mServerInfo.setFuncBaseUrl(funcBaseUrl);
        mServerInfo.setUploadBaseUrl(uploadBaseUrl);
        mServerInfo.setUploadFileFolder(uploadFolder);
        mServerInfo.setUploadHeadFolder(uploadHeadFolder);
        for (int i = 0; i < tabFolders.length; i++) {
            // Example: NotifyCount 0 gives false and 5 gives true; any nonzero count, negative
            // included, sets the flag.
            mNotices[i] = tabFolders[i].NotifyCount == 0 ? false : true;
        }
        mServerInfo.setTab0Folder(tabFolders[0].FuncFolder);
        mServerInfo.setTab1Folder(tabFolders[1].FuncFolder);
        mServerInfo.setTab2Folder(tabFolders[2].FuncFolder);
    }

    /**
     * Resets the token, title, avatar, display name and phone number; the login name, password,
     * school, class and server info keep their values.
     */
    public void clearAllData() {
        setToken("");
        setTitle("");
        setAvatar("");
        setUserName("");
        setPhoneNum("");
    }
}
