/*
 * Receives session screen actions: hang up, invite, answer with a chosen SessionType, and
 * minimize.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

import com.zenberix.live.videomeeting.session.Session

interface OnSessionCallback {
    //挂断电话
    fun onClickHangUp()

    fun onClickInvite()//邀请与会人

    fun onClickAnswer(meetingType: Session.SessionType)//电话会议

    fun onClickMinimize()
}
