/*
 * Signals a session's start by id, and its end with a duration and a Reason.
 */
package com.zenberix.live.videomeeting.callback

interface OnSessionStateChangeCallback {
    /**
     * 会话开始
     */
    fun onSessionStart(sessionId: String)

    /**
     * 会话结束
     */
    fun onSessionEnd(sessionId: String, duration: Long, reason: Reason)
}
