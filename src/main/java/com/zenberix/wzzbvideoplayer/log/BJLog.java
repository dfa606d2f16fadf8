/*
 * Thin static wrappers over Android Log that default to the ZenbeRixPlayer tag. String.valueOf
 * turns a null message into the text null before it is logged.
 */
package com.zenberix.wzzbvideoplayer.log;

import android.util.Log;

/**
 * The player's console log.
 */
public class BJLog {
    private static final String TAG = "ZenbeRixPlayer";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * JSON text is logged at debug level as it is, without reformatting.
     */
    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }

    public static void json(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }
}
