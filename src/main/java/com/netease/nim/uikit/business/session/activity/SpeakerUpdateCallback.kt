/*
 * Speaker-change listener for the video meeting that only debug-logs the session id; the speaker
 * model it receives is neither logged nor stored.
 */
package com.netease.nim.uikit.business.session.activity

import com.ixtavan.ei.library.utils.Blog
import com.zenberix.live.videomeeting.callback.OnSpeakerUpdateCallback
import com.zenberix.live.videomeeting.model.SessionUserModel

class SpeakerUpdateCallback : OnSpeakerUpdateCallback {
    override fun onUpdateSpeaker(sessionId: String, speaker: SessionUserModel) {
        Blog.d("AudioVideoCallActivity", "onUpdateSpeaker: sessionId=$sessionId")
    }
}
