package com.android.dragonfly.utils;

import android.content.Context;

import com.android.dragonfly.AppController;
import com.android.dragonfly.DragonflyApplication;
import com.android.dragonfly.meta.User;

/**
 * This class is aimed to manage the user data such as auto login, name, token,
 * etc.
 */
public class LocalDataCache {

    private AppController mController;
    private Context mContext;

    public LocalDataCache(Context context) {
        mContext = context;
        // The application object must be a DragonflyApplication, otherwise this cast throws
        // ClassCastException.
        mController = (DragonflyApplication) context.getApplicationContext();
    }

    /**
     * Auto login is possible when the current user has a token.
     */
    public boolean isAutoLogin() {
        User user = mController.getCurrentUser();
        // Only an empty token means no auto login; a null token throws NullPointerException.
        if (user.getToken().isEmpty()) {
            return false;
        }
        return true;
    }

}
