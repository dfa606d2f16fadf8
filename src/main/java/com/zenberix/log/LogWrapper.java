package com.zenberix.log;

import android.util.Log;

/**
 * The logger's own messages go to logcat only, never into the log file they describe.
 */
class LogWrapper {
    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
