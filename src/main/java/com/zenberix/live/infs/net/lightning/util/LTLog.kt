/*
 * Sends Android logcat output through one on/off switch, with a default tag for callers that pass
 * none.
 */
package com.zenberix.live.infs.net.lightning.util

import android.util.Log

object LTLog {

    @JvmStatic
    var enable = true

    fun v(message: String?, tag: String = "LTLog") {
        if (enable) {
            // A null message is logged as an empty string.
            Log.v(tag, message ?: "")
        }
    }

    fun d(message: String?, tag: String = "LTLog") {
        if (enable) {
            Log.d(tag, message ?: "")
        }
    }

    fun i(message: String?, tag: String = "LTLog") {
        if (enable) {
            Log.i(tag, message ?: "")
        }
    }

    fun w(message: String?, tag: String = "LTLog") {
        if (enable) {
            Log.w(tag, message ?: "")
        }
    }

    fun e(message: String?, tag: String = "LTLog") {
        if (enable) {
            Log.e(tag, message ?: "")
        }
    }
}
