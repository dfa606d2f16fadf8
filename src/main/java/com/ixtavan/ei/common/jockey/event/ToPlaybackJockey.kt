package com.ixtavan.ei.common.jockey.event

import android.content.Intent
import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.utils.Blog

/**
 * H5 观看会议回放: opens the playback screen with the page's parameters as extras.
 */
@JockeyEvent("toPlayback")
@Keep
class ToPlaybackJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        try {
            val intent = Intent().setClassName(activity, "com.ixtavan.ei.workbench.meeting.view.EnterLiveBackActivity")
            data?.forEach { (k, v) -> intent.putExtra(k.toString(), v.toString()) }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Blog.e("ToPlaybackJockey", "toPlayback: ${e.message}")
        }
    }
}
