package com.ixtavan.ei.common.utils

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.library.utils.showToast

/**
 * Handles a QR code read from a picture or the scanner: a web address opens in the H5 container,
 * anything else is shown as text.
 */
class ScanCodeHelper private constructor() {

    fun handler(context: Context, result: String?, fromScanner: Boolean) {
        if (result.isNullOrEmpty()) return
        if (result.startsWith("http://") || result.startsWith("https://")) {
            ARouter.getInstance().build("/common/jockey_webview")
                .withString("url", result)
                .withBoolean("showMoreView", true)
                .navigation(context)
        } else {
            result.showToast()
        }
    }

    companion object {
        private val instance = ScanCodeHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
