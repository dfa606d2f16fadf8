/*
 * Reports whether creating a session succeeded, with its id, or failed with a message.
 */
package com.zenberix.live.videomeeting.callback

interface OnCreateSessionCallback {
    /**
     * 创建会话成功
     */
    fun onCreateSessionSuccess(sessionId: String)

    /**
     * 创建会话失败
     */
    fun onCreateSessionFailed(msg: String)
}
