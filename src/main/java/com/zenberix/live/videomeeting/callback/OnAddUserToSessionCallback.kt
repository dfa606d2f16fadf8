/*
 * Callback delivering an invitation to join a session, with the sender, an integer token and the
 * invited users.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnAddUserToSessionCallback {
    /**
     * 邀请人入会的返回消息
     */
    fun onAddUsersToSession(from: String, developToken: Int, users: List<SessionUserModel>)

}
