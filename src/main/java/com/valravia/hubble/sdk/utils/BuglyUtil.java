package com.valravia.hubble.sdk.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting of the upload process. The app id is the collector's, set per build; without one
 * Bugly stays off and postCatchedException does nothing.
 */
public class BuglyUtil {
    private static final String BUGLY_APP_ID = "";
    private static boolean inited;

    public static void init(Context context, boolean debug) {
        if (inited || BUGLY_APP_ID.isEmpty()) return;
        CrashReport.initCrashReport(context.getApplicationContext(), BUGLY_APP_ID, debug);
        inited = true;
    }
}
