/*
 * Caches server endpoint settings — function base URL, upload base URL, upload file and head
 * folders, and tab folders 0–2 — in a SharedPreferences file named by the caller. Each getter
 * returns its field, loading it from preferences while the field is still empty. Each setter
 * writes to preferences only when the value differs from the field, then updates the field. User
 * passes its own preferences file name, so these keys sit beside the user keys.
 */
package com.android.dragonfly.meta;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerInfo {

    /**
     * Preference keys for tab folders 0, 1 and 2; the URL and upload-folder keys are written
     * inline in their accessors.
     */
    private static final String FUNC_TAB0 = "name0";
    private static final String FUNC_TAB1 = "name1";
    private static final String FUNC_TAB2 = "name2";

    private SharedPreferences mPreferences;
    private String mPrefName;
    private String mFuncBaseUrl = "";
    private String mTab0Folder = "";
    private String mTab1Folder = "";
    private String mTab2Folder = "";
    private String mTab3Folder = "";
    private String mUploadBaseUrl = "";
    private String mUploadFileFolder = "";
    private String mUploadHeadFolder = "";

    /**
     * On a new instance mPrefName is null, so for any non-null prefName the comparison fails and
     * the file is opened; a null prefName throws NullPointerException.
     */
    public ServerInfo(Context context, String prefName) {
        if (!prefName.equals(mPrefName)) {
            mPrefName = prefName;
            mPreferences = context.getSharedPreferences(mPrefName,
                    Context.MODE_PRIVATE);
        }
    }

    public String getTab0Folder() {
        // An empty field means not loaded yet, so a stored empty value is re-read from preferences
        // on every call.
        if (mTab0Folder.isEmpty()) {
            mTab0Folder = mPreferences.getString(FUNC_TAB0, "");
        }
        return mTab0Folder;
    }

    public void setTab0Folder(String tab0Folder) {
        // Compares with the cached field rather than the stored value. Before any get the field is
        // empty, so setting an empty string writes nothing; any other new value is committed
        // synchronously.
        if (!tab0Folder.equals(mTab0Folder)) {
            mPreferences.edit().putString(FUNC_TAB0, tab0Folder).commit();
        }
        mTab0Folder = tab0Folder;
    }

    public String getTab1Folder() {
        if (mTab1Folder.isEmpty()) {
            mTab1Folder = mPreferences.getString(FUNC_TAB1, "");
        }
        return mTab1Folder;
    }

    public void setTab1Folder(String tab1Folder) {
        if (!tab1Folder.equals(mTab1Folder)) {
            mPreferences.edit().putString(FUNC_TAB1, tab1Folder).commit();
        }
        mTab1Folder = tab1Folder;
    }

    public String getTab2Folder() {
        if (mTab2Folder.isEmpty()) {
            mTab2Folder = mPreferences.getString(FUNC_TAB2, "");
        }
        return mTab2Folder;
    }

    public void setTab2Folder(String tab2Folder) {
        if (!tab2Folder.equals(mTab2Folder)) {
            mPreferences.edit().putString(FUNC_TAB2, tab2Folder).commit();
        }
        mTab2Folder = tab2Folder;
    }

    public String getUploadBaseUrl() {
        if (mUploadBaseUrl.isEmpty()) {
            mUploadBaseUrl = mPreferences.getString("upload_base_url", "");
        }
        return mUploadBaseUrl;
    }

    public void setUploadBaseUrl(String uploadBaseUrl) {
        if (!uploadBaseUrl.equals(mUploadBaseUrl)) {
            mPreferences.edit().putString("upload_base_url", uploadBaseUrl)
                    .commit();
        }
        mUploadBaseUrl = uploadBaseUrl;
    }

    public String getUploadFileFolder() {
        if (mUploadFileFolder.isEmpty()) {
            // Saved under the key upload_file_url, so previously stored data is found only under
            // that key.
            mUploadFileFolder = mPreferences.getString("upload_file_url", "");
        }
        return mUploadFileFolder;
    }

    public void setUploadFileFolder(String uploadUrl) {
        if (!uploadUrl.equals(mUploadFileFolder)) {
            mPreferences.edit().putString("upload_file_url", uploadUrl)
                    .commit();
        }
        mUploadFileFolder = uploadUrl;
    }

    public String getUploadHeadFolder() {
        if (mUploadHeadFolder.isEmpty()) {
            // Saved under the key upload_head_url, which differs from the accessor's name.
            mUploadHeadFolder = mPreferences.getString("upload_head_url", "");
        }
        return mUploadHeadFolder;
    }

    public void setUploadHeadFolder(String uploadUrl) {
        if (!uploadUrl.equals(mUploadHeadFolder)) {
            mPreferences.edit().putString("upload_head_url", uploadUrl)
                    .commit();
        }
        mUploadHeadFolder = uploadUrl;
    }

    public String getFuncBaseUrl() {
        if (mFuncBaseUrl.isEmpty()) {
            mFuncBaseUrl = mPreferences.getString("func_base_url", "");
        }
        return mFuncBaseUrl;
    }

    public void setFuncBaseUrl(String funcUrl) {
        if (!funcUrl.equals(mFuncBaseUrl)) {
            mPreferences.edit().putString("func_base_url", funcUrl).commit();
        }
        mFuncBaseUrl = funcUrl;
    }
}
