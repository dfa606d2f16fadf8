/*
 * Exposes a Session and a request to invite users into it.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.session.Session

interface OnAdministerCallBack {
    val session: Session
    //获取邀请用户dialog
    fun inviteUser()
}
