/*
 * Passes the back behaviour the page chooses on to the container.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity

/**
 * H5 设置页面的返回事件: {"BackType": 0} goes back a page, any other type closes the container.
 */
@JockeyEvent("setPageBack")
@Keep
class SetPageBackJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        // The page's number may arrive as any Number type, so 1.0 becomes 1; a missing or
        // non-numeric BackType falls back to 0, a single page back.
        val backType = (data?.get("BackType") as? Number)?.toInt() ?: 0
        activity.runOnUiThread { activity.pageBackByNative(backType) }
    }
}
