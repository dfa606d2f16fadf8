/*
 * Each log call checks the current level against its own. Levels are compared by ordinal in the
 * order debug, info, error, off.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Log;

import com.valravia.hubble.sdk.model.LogLevel;

/**
 * SDK log to logcat, filtered by the level set with setDebug (off by default).
 */
public class Logger {
    private static final String TAG = "Hubble";
    private static LogLevel level = LogLevel.off;

    public static void setDebug(LogLevel logLevel) {
        // A null level falls back to off.
        level = logLevel == null ? LogLevel.off : logLevel;
    }

    public static LogLevel getDebug() {
        return level;
    }

    private static boolean on(LogLevel l) {
        // At level info, debug (ordinal 0 against 1) is dropped while info and error pass; at off,
        // everything is dropped.
        return level != LogLevel.off && l.ordinal() >= level.ordinal();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (on(LogLevel.debug)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (on(LogLevel.info)) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (on(LogLevel.error)) Log.e(tag, String.valueOf(msg));
    }
}
