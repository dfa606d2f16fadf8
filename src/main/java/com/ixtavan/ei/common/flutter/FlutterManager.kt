package com.ixtavan.ei.common.flutter

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the app's report page for a reported link. The Flutter report module is not in this build;
 * the native report screen (/message/report) takes its place.
 */
object FlutterManager {
    @JvmStatic
    fun gotoReport(context: Context, url: String) {
        ARouter.getInstance().build("/message/report").withString("url", url).navigation(context)
    }
}
