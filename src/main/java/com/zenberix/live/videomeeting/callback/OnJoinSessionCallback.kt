/*
 * Reports whether joining a session succeeded, with its id, or failed with a message.
 */
package com.zenberix.live.videomeeting.callback

interface OnJoinSessionCallback {
    /**
     * 加入会话成功
     */
    fun onJoinSessionSuccess(sessionId: String)

    /**
     * 加入会话失败
     */
    fun onJoinSessionFailed(msg: String)
}
