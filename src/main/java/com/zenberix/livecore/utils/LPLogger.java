/*
 * Writes logcat lines under one fixed tag unless a tag is given. String.valueOf makes a null
 * message print as "null".
 */
package com.zenberix.livecore.utils;

import android.util.Log;

public class LPLogger {
    private static final String TAG = "LPLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Exception e) {
        // Passing e as the throwable also logs its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
