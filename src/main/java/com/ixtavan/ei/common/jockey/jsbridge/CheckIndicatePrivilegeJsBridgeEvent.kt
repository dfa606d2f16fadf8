/*
 * Answers a web page's question of whether some device capabilities are allowed, and asks the user
 * for them if needed. The page sends a comma-separated "type" list. parseRequestPermission maps
 * that list to Android permissions. RxPermissions requests them together and sends one true or
 * false back to the page.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import android.Manifest

import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import org.json.JSONObject

@JsBridgeEvent("checkIndicatePrivilege")
class CheckIndicatePrivilegeJsBridgeEvent : IRegisterHandler {
    /**
     * {"type":"camera,album,microphone"}
     */
    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        val requestPermissions = parseRequestPermission(data)
        // If no recognised capability is named, the page gets false and no permission dialog is
        // shown.
        if (requestPermissions.isEmpty()) {
            onReturnValue?.onResult(false)
            return
        }
        val rxPermissions = RxPermissions(jockeyWebViewActivity)
        // requestEachCombined gives one combined result, which is granted only when every
        // requested permission is granted.
        rxPermissions.requestEachCombined(*requestPermissions).subscribe {
            if (it.granted) {
                onReturnValue?.onResult(true)
            } else {
                onReturnValue?.onResult(false)
            }
        }
    }

    /**
     * Unknown names are skipped. Names are not trimmed, so " camera" is also skipped. The set
     * removes repeats: "album,camera" gives three permissions, and "camera,microphone" gives four.
     */
    private fun parseRequestPermission(data: Any?): Array<String> {
        val type = if (data is JSONObject) data.optString("type") else null
        if (type.isNullOrEmpty()) {
            return arrayOf<String>()
        }
        val requestPermissions = hashSetOf<String>()
        type?.split(",")?.forEach {
            if (it == "album") {
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else if (it == "camera") {
                requestPermissions.add(Manifest.permission.CAMERA)
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else if (it == "microphone") {
                requestPermissions.add(Manifest.permission.RECORD_AUDIO)
            }
        }
        return requestPermissions.toTypedArray()
    }
}
