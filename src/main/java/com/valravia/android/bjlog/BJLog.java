package com.valravia.android.bjlog;

import android.util.Log;

/**
 * The SDKs' logcat log under one tag.
 */
public class BJLog {
    private static final String TAG = "BJLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }

    public static void json(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }
}
