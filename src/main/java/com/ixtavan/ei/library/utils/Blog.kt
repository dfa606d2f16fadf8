/*
 * Sends log messages to Bugly's log and to GTLog under a timestamped tag, while verbose messages
 * go only to the Android log. The single-argument overloads use the default tag. n writes to Bugly
 * under the okhttp tag and to GTLog under the default tag, and flush asks GTLog to write out what
 * it has buffered.
 */
package com.ixtavan.ei.library.utils

import android.annotation.SuppressLint
import android.util.Log

import com.callaria.gtlog.GTLog
import com.tencent.bugly.crashreport.BuglyLog

import java.text.SimpleDateFormat
import java.util.Date

object Blog {

    private const val TAG: String = "lingxi-ei"

    @JvmStatic
    fun i(content: String) {
        i(TAG, content)
    }

    @JvmStatic
    fun w(content: String) {
        w(TAG, content)
    }

    @JvmStatic
    fun e(content: String) {
        e(TAG, content)
    }

    @JvmStatic
    fun d(content: String) {
        d(TAG, content)
    }

    @JvmStatic
    fun v(content: String) {
        v(TAG, content)
    }


    @SuppressLint("AndroidLogUsage")
    @JvmStatic
    fun i(tag: String, content: String) {
        BuglyLog.i(tag, content)
        // Info, warn and debug pass level 11 to GTLog, error passes 1 and n passes 12.
        logan(tag, content, 11)
    }


    @JvmStatic
    fun w(tag: String, content: String) {
        BuglyLog.w(tag, content)
        logan(tag, content, 11)
    }


    @JvmStatic
    fun e(tag: String, content: String) {
        BuglyLog.e(tag, content)
        logan(tag, content, 1)
    }

    @JvmStatic
    fun d(tag: String, content: String) {
        BuglyLog.d(tag, content)
        logan(tag, content, 11)
    }

    @JvmStatic
    fun v(tag: String, content: String) {
        // Verbose skips Bugly and GTLog, so it appears only in logcat.
        Log.v(tag, content)
    }

    /**
     *  记录日志到logan
     */
    @JvmStatic
    fun n(content: String) {
        BuglyLog.d("okhttp", content)
        logan(TAG, content, 12)
    }

    @SuppressLint("SimpleDateFormat")
    private fun logan(tag: String, content: String, level: Int) {
        val date = Date()
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and a shared one
        // would need locking.
        val strFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        // The tag is prefixed with the time in the form [yyyy-MM-dd HH:mm:ss.SSS].
        val logStr = "[${strFormat.format(date)}] $tag"
        GTLog.w(level, logStr, content)
    }

    /**
     * 立即写入缓存区
     */
    @JvmStatic
    fun flush() {
        GTLog.flush()
    }

}
