/*
 * Answers the page's "toMeeting" call by starting a workbench screen that is named only by its
 * class-name string.
 */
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
 * H5 进入视频会议: opens the meeting list of the workbench.
 */
@JockeyEvent("toMeeting")
@Keep
class ToMeetingJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        try {
            // Because the class is named by string, this module needs no compile-time reference to
            // it; if the class is absent, startActivity throws, the catch logs it and the page
            // stays open.
            val intent = Intent().setClassName(activity, "com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity")
            activity.startActivity(intent)
        } catch (e: Exception) {
            Blog.e("ToMeetingJockey", "toMeeting: ${e.message}")
        }
    }
}
