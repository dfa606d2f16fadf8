/*
 * Bundles the options for one log upload: a day count, headers and a callback. They are set
 * through the Builder and are read-only afterwards. SalvageManager sets only the callback, so days
 * stays 0 and headers stays null there.
 */
package com.callaria.gtlog

class UploadParams private constructor() {

    /**
     * 上传的天数
     */
    var days = 0
        private set

    /**
     * 上传日志的回调函数
     */
    var callback: UploadCallback? = null
        private set

    /**
     * 上传到日志中心的headers
     */
    var headers: Map<String, String>? = null
        private set

    /**
     * SalvageManager counts down its latch in both methods, so either one ends that day's wait.
     */
    interface UploadCallback {
        fun onSuccess(msg: String)
        fun onFailure(code: Int, msg: String)
    }

    class Builder {
        private var days = 0
        private var callback: UploadCallback? = null
        private var headers: Map<String, String>? = null

        fun setDays(days: Int): Builder {
            this.days = days
            return this
        }

        fun setCallback(callback: UploadCallback): Builder {
            this.callback = callback
            return this
        }

        fun setHeader(headers: Map<String, String>?): Builder {
            this.headers = headers
            return this
        }

        fun build(): UploadParams {
            val param = UploadParams()
            param.days = days
            param.callback = callback
            param.headers = headers
            return param
        }
    }
}
