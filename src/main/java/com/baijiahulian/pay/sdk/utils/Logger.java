/*
 * Wraps android.util.Log and drops every message unless BJPayConst.enableLog is true;
 * String.valueOf turns a null message into the text "null".
 */
package com.baijiahulian.pay.sdk.utils;

import android.util.Log;

import com.baijiahulian.pay.sdk.BJPayConst;

/**
 * The pay SDK's log, on only with BJPayConst.enableLog.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (BJPayConst.enableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (BJPayConst.enableLog) Log.e(tag, String.valueOf(msg));
    }
}
