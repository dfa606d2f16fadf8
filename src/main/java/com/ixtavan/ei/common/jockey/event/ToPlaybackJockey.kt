package com.ixtavan.ei.common.jockey.event

import android.content.Intent
import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.google.gson.Gson
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.data.vo.MeetingPlaybackInfoModel
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.common.utils.ZenbeRixPlayBackUtils
import com.ixtavan.ei.library.utils.Blog
import com.zenberix.playback.ui.activity.playback.PlaybackActivity

/**
 * H5 观看会议回放: the page's parameters are the meeting's playback info (roomId, sign, ...); the
 * playback engine is set up with it and the playback screen opens, as for an over meeting.
 */
@JockeyEvent("toPlayback")
@Keep
class ToPlaybackJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        try {
            val gson = Gson()
            ZenbeRixPlayBackUtils.initPlayBackEngine(gson.fromJson(gson.toJson(data), MeetingPlaybackInfoModel::class.java))
            activity.startActivity(Intent(activity, PlaybackActivity::class.java))
        } catch (e: Exception) {
            Blog.e("ToPlaybackJockey", "toPlayback: ${e.message}")
        }
    }
}
