/*
 * Puts the title the page sends into the container's title bar.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity

/**
 * H5 设置标题: {"title": "..."} becomes the container's title.
 */
@JockeyEvent("setPageTitle")
@Keep
class SetPageTitleJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        // A missing or non-string title returns early and leaves the current title unchanged.
        val title = data?.get("title") as? String ?: return
        // View changes must run on the UI thread, hence runOnUiThread.
        activity.runOnUiThread { activity.titleView.text = title }
    }
}
