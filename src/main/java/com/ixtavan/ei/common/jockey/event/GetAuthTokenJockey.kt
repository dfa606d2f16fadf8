/*
 * Answers the page's "getAuthToken" call by reading the stored token and sending it straight back
 * over the same bridge.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.common.user.AuthManager

/**
 * H5 取登录凭证: sends {"token": "Bearer <access token>"} back to the page as "getAuthToken".
 */
@JockeyEvent("getAuthToken")
@Keep
class GetAuthTokenJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        val payload = HashMap<String, Any>()
        // When signed out, the stored token reads as "", so the page receives just "Bearer " with
        // nothing after it.
        payload["token"] = "Bearer " + AuthManager.getInstance().accessToken
        jockey.send("getAuthToken", view, payload)
    }
}
