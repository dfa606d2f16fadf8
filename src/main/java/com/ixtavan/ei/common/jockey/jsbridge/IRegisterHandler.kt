package com.ixtavan.ei.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView

/** A JSBridge handler: answers one page call through onReturnValue. */
interface IRegisterHandler {

    fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    )

    /** The result of an activity the handler started through JsBridge.startForResult. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
