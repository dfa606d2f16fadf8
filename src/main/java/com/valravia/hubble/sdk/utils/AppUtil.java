/*
 * Finds the current process name to tell the main process, whose name equals the package name,
 * apart from the others.
 */
package com.valravia.hubble.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class AppUtil {

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        return name == null || context.getPackageName().equals(name);
    }

    public static String getProcessName(Context context) {
        // API 28 added Application.getProcessName; older versions scan the running processes for
        // this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        // If no process matches, the package name is returned, so isMainProcess treats the process
        // as the main one.
        return context.getPackageName();
    }
}
