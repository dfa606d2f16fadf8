/*
 * Receives two UI actions: minimizing a session with its user list, and opening member management.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnBusinessCallback {

    //   最小化到后台
    fun onClickMinimize(sessionId: String, users: List<SessionUserModel>)

    //   用户管理
    fun onClickMemberManagement()
}
