/*
 * Handles a web page's request to open another page: it reads "webUrl" from the event data and
 * routes to the "/common/jockey_webview" screen with "showMoreView" set to false, so the new
 * screen opens without its more view.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView

import androidx.annotation.Keep

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.utils.ToastUtils
import com.baijiahulian.jockeyjs.Jockey

import java.io.UnsupportedEncodingException

/**
 * usage:
 *
 * @param webUrl string:url
 */
@JockeyEvent("toNewWindow")
@Keep
class ToNewWindowJockey : JockeyHandlerWrapper() {
    @Suppress("UNCHECKED_CAST")
    override fun doPerform(
        activity: JockeyWebViewActivity,
        jockey: Jockey,
        view: WebView,
        data: Map<Any, Any>?
    ) {
        // A null or empty map shows the shared data-error toast and opens nothing.
        if (data.isNullOrEmpty()) {
            ToastUtils.showFailImageToast(R.string.common_error_data)
            return
        }
        try {
            // The value is passed to the new screen exactly as the page sent it, with no decoding.
            var url = data["webUrl"] as String
            ARouter.getInstance().build("/common/jockey_webview")
                .withBoolean("showMoreView", false)
                .withString("url", url)
                .navigation(activity)


        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return
        }
    }
}
