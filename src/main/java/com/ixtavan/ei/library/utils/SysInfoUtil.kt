/*
 * Queries ActivityManager about this app's process importance and its own task stack.
 */
package com.ixtavan.ei.library.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

object SysInfoUtil {

    @JvmStatic
    fun isAppOnForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses ?: return false
        // True when any running process named after the package is at foreground importance; a
        // null process list gives false.
        return processes.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    /** True when the task already ran an activity other than this launcher one (a resume). */
    @JvmStatic
    fun stackResumed(activity: Activity): Boolean {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = try {
            am.appTasks
        } catch (e: Exception) {
            null
        } ?: return false
        for (task in tasks) {
            val info = task.taskInfo
            // Only this activity's task counts. It needs more than one activity, this activity's
            // class at the base and another class on top; missing task info or an error listing
            // tasks gives false.
            if (info.id == activity.taskId) {
                val base = info.baseActivity ?: return false
                val top = info.topActivity ?: return false
                return info.numActivities > 1 && base.className == activity.javaClass.name &&
                    top.className != activity.javaClass.name
            }
        }
        return false
    }
}
