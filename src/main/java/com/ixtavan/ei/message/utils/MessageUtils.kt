package com.ixtavan.ei.message.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * Ordering and text helpers shared by the session list, the drawer and the chat panels.
 */
object MessageUtils {

    /** RecentContact tag bit of a session set on top. */
    const val RECENT_TAG_STICKY: Long = 1

    /** Sessions on top first, then the newest first. */
    @JvmStatic
    fun sortRecentContacts(list: MutableList<RecentContact>) {
        list.sortWith(Comparator { o1, o2 ->
            val top1 = o1.tag and RECENT_TAG_STICKY
            val top2 = o2.tag and RECENT_TAG_STICKY
            if (top1 != top2) {
                if (top1 > top2) -1 else 1
            } else {
                o2.time.compareTo(o1.time)
            }
        })
    }

    /** Messages in time order, the oldest first. */
    fun sortMessages(list: MutableList<IMMessage>) {
        list.sortWith(Comparator { o1, o2 -> o1.time.compareTo(o2.time) })
    }

    /**
     * Scrolls to the next session below the first visible one that has unread messages, from the
     * top again after the last one.
     */
    @JvmStatic
    fun findUnReadPosition(recyclerView: RecyclerView, data: List<RecentContact>) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        var target = -1
        for (i in (first + 1) until data.size) {
            if (data[i].unreadCount > 0) {
                target = i
                break
            }
        }
        if (target < 0) {
            target = data.indexOfFirst { it.unreadCount > 0 }
        }
        if (target >= 0) {
            manager.scrollToPositionWithOffset(target, 0)
        }
    }

    /** The label put before a chat-record hit, by its message type (IM MsgTypeEnum value). */
    @JvmStatic
    fun getPrefix(messageType: Int): String {
        return when (messageType) {
            1 -> "[Picture] "
            2 -> "[Voice] "
            3 -> "[Video] "
            4 -> "[Location] "
            6 -> "[File] "
            else -> ""
        }
    }
}
