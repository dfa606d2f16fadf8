/*
 * Adds a page URL to the activity's list of pages that handle the back action in the page itself.
 * The URL comes from the "url" field of a JSONObject payload, and any other payload is ignored.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView

import org.json.JSONObject

@JsBridgeEvent("handleBackEventByH5")
class HandleBackEventByH5JsBridgeEvent : IRegisterHandler {
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        if (data is JSONObject) {
            val url = data.optString("url")
            // Adding the same URL twice is not checked here.
            jockeyWebViewActivity.getHandleJsBridgeBackEventByH5Urls().add(url)
        }
    }
}
