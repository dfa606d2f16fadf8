/*
 * Notifies that a session's current speaker has changed to the given user.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnSpeakerUpdateCallback {
    /**
     * 更新发言人
     */
    fun onUpdateSpeaker(sessionId: String, user: SessionUserModel)
}
