package com.android.dragonfly.utils;

import android.util.Log;

/**
 * The app's log, written under one tag.
 */
public class LogUtils {
    private static final String TAG = "Dragonfly";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
