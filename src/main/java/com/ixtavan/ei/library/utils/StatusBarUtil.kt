/*
 * Colors the status bar; the flag makes the window draw system bar backgrounds so that the color
 * is used.
 */
package com.ixtavan.ei.library.utils

import android.app.Activity
import android.view.WindowManager

object StatusBarUtil {
    @JvmStatic
    fun setColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }
}
