/*
 * Backs a small video window that can swap videos. It reads the other party's player item, its own
 * recorder item and the user count, and either item may be null.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

import com.baijiahulian.live.ui.study.videopager.pager.PlayerMeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.RecorderMeetingItem

interface OnSmallWindowCallback {

    fun switchVideo()
    val otherItem: PlayerMeetingItem?
    val selfItem: RecorderMeetingItem?
    val userListSize: Int

}
