/*
 * Supplies meeting items with the local user's model, user counts, session type and invite number.
 * It also lets them re-invite users, show toasts and toggle full-screen rendering.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.zenberix.live.videomeeting.model.SessionUserModel

interface OnMeetingItemCallback {
    val mySelfUserModel: SessionUserModel
    val userListSize: Int
    val onLineUserSize: Int
    val sessionType: Int
    val inviteUserNumber: String?

    //重新邀请人
    fun reInviteUser(mSessionUserModel: SessionUserModel)

    //toast
    fun toast(text: String)
    //全屏渲染

    fun fullRenderWindow(item: MeetingItem, showOrHide: Boolean)

}
