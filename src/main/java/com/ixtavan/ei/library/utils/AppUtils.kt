package com.ixtavan.ei.library.utils

import android.content.Context

object AppUtils {
    /** The app's version name from its package info ("" if unknown). */
    @JvmStatic
    fun getVerName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
