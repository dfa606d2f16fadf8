/*
 * Reports restoring a session: success carries the session id, a user and an integer token, and
 * failure carries the session id and a message.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnRestoreSessionCallback {

    /**
     * 唤醒会话成功
     */
    fun onRestoreSessionSuccess(sessionId: String, user: SessionUserModel, token: Int)

    /**
     * 唤醒会话失败
     */
    fun onRestoreSessionFailed(sessionId: String, msg: String)
}
