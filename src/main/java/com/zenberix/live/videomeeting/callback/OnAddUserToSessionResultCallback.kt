/*
 * Reports the result of adding users to a session: the session id and users on success, or a
 * message on failure.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnAddUserToSessionResultCallback {
    fun onAddUsersSuccess(sessionId: String, users: MutableList<SessionUserModel>)
    fun onAddUsersFailed(msg: String)
}
