package com.zenberix.live.infs.log

import android.util.Log
import com.valravia.android.bjlog.BJLog
import com.zenberix.log.ZenbeRixFileLogger

class ZenbeRixLog {
    companion object {
        /**
         * start and stop act on the shared ZenbeRixFileLogger instance.
         */
        fun start() {
            ZenbeRixFileLogger.getInstance().start()
        }

        fun stop() {
            ZenbeRixFileLogger.getInstance().stop()
        }

        /**
         * Each level writes the same message to both logcat and the file logger.
         */
        fun i(tag: String, content: String) {
            Log.i(tag, content)
            ZenbeRixFileLogger.i(tag, content)
        }

        fun d(tag: String, content: String) {
            Log.d(tag, content)
            ZenbeRixFileLogger.d(tag, content)
        }

        fun e(tag: String, content: String) {
            Log.e(tag, content)
            ZenbeRixFileLogger.e(tag, content)
        }

        fun w(tag: String, content: String) {
            Log.w(tag, content)
            ZenbeRixFileLogger.w(tag, content)
        }

        /**
         * Unlike the other levels, json goes only through BJLog, not through logcat or
         * ZenbeRixFileLogger here.
         */
        fun json(tag: String, content: String) {
            BJLog.json(tag, content)
        }
    }
}
