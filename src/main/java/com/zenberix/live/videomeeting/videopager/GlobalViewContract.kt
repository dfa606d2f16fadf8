/*
 * Splits the video pager into a view and a presenter. The presenter pushes list changes,
 * small-window avatar updates and full-screen toggles to the view. In return, the view reads
 * per-page item slices, the full meeting list and the self item from the presenter.
 */
package com.zenberix.live.videomeeting.videopager

import android.content.Context

import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.RecorderMeetingItem

internal interface GlobalViewContract {

    interface View {

        fun notifyDataSetChange()

        fun notifyItemChanged(position: Int)

        fun notifyItemInserted(position: Int)

        fun notifyItemRemoved(position: Int)

        fun notifySmallAvatar(meetingItem: MeetingItem)

        fun fullRenderWindow(meetingItem: MeetingItem, hide: Boolean)

        fun initSessionMembers()

        fun getContext(): Context
    }

    interface Presenter {

        /**
         * Returns the items for one pager page index, which the adapter binds into one grid.
         */
        fun getPositionList(position: Int): List<MeetingItem>

        val meetingList: List<MeetingItem>

        val selfItem: RecorderMeetingItem?
    }
}
