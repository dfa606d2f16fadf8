/*
 * Answers the page's "getUserLocation" call by asking the service registered under
 * "/common/location" and relaying its result.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.common.location.ILocationProvider
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import org.json.JSONObject

/**
 * 获取用户位置: answers {longitude, latitude} from the location provider.
 */
@JsBridgeEvent("getUserLocation")
class UserLocation : IRegisterHandler {
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // If no provider is registered under that path, the lookup yields null and the page gets
        // no answer at all.
        val provider = ARouter.getInstance().build("/common/location").navigation() as? ILocationProvider
        provider?.requestLocation(jockeyWebViewActivity, object : ILocationProvider.Callback {
            override fun onSuccess(longitude: Double, latitude: Double, address: String) {
                // Only the coordinates go back; the address the provider also reports is dropped.
                onReturnValue?.onResult(JSONObject().put("longitude", longitude).put("latitude", latitude))
            }
        })
    }
}
