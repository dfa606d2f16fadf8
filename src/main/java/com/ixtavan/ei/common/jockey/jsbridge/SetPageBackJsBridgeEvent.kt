/*
 * Tells the activity how the native back action should behave for this page. It reads the integer
 * "BackType" from a JSONObject payload and passes it to pageBackByNative.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView

import org.json.JSONObject

/**
 * 设置页面的返回事件
 */
@JsBridgeEvent("setPageBack")
class SetPageBackJsBridgeEvent : IRegisterHandler {
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // Stays 0 when there is no payload, the payload is not a JSONObject, or "BackType" is
        // missing or not an Int, because the failed cast is caught before the assignment.
        var backType = 0
        try {
            backType = if (data != null && data is JSONObject) {
                data.opt("BackType") as Int
            } else {
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        jockeyWebViewActivity.pageBackByNative(backType)
    }
}
