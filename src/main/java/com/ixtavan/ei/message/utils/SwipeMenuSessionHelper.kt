/*
 * Builds the swipe menu for each session row and handles taps on it. The creator and the listener
 * both look up the row in the given list when they run, so they need the list the adapter shows; a
 * position outside it gives no menu and no action. On-top changes go through SessionConfigHelper,
 * so the menu label flips only after the server accepts.
 */
package com.ixtavan.ei.message.utils

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import com.ixtavan.ei.library.widget.recyclerview.OnItemMenuClickListener
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuCreator
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuItem
import com.ixtavan.ei.message.R
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * The swipe menu of a session row: put on top (or take off), delete. The message-box entry has none.
 * Both the creator and the listener read [list] at the row's position, the list the adapter shows.
 */
object SwipeMenuSessionHelper {

    /**
     * These positions match the order of addMenuItem in the creator, top first and delete second;
     * if the items are reordered, these values must follow.
     */
    const val MENU_TOP = 0
    const val MENU_DELETE = 1

    @JvmStatic
    fun createSwipeMenuCreator(context: Context, list: List<RecentContact>): SwipeMenuCreator {
        return SwipeMenuCreator { _, rightMenu, position ->
            val recent = list.getOrNull(position) ?: return@SwipeMenuCreator
            // A row whose contact id is "-1" gets an empty menu.
            if (recent.contactId == "-1") return@SwipeMenuCreator
            // 72dp in pixels, for example 216 px at density 3; both buttons use this width.
            val width = (72 * context.resources.displayMetrics.density).toInt()
            // The label follows the current sticky bit, so a session already on top offers the
            // untop text.
            val top = recent.tag and MessageUtils.RECENT_TAG_STICKY != 0L
            rightMenu.addMenuItem(
                SwipeMenuItem(context)
                    .setBackgroundColor(Color.parseColor("#9D9D9E"))
                    .setText(context.getString(if (top) R.string.message_session_untop else R.string.message_session_top))
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
            rightMenu.addMenuItem(
                SwipeMenuItem(context)
                    .setBackgroundColor(Color.parseColor("#FB3B31"))
                    .setText(context.getString(R.string.message_session_delete))
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    @JvmStatic
    fun createItemMenuClickListener(context: Context, list: List<RecentContact>): OnItemMenuClickListener {
        return OnItemMenuClickListener { menuBridge, position, _ ->
            menuBridge.closeMenu()
            // The menu closes before the lookup, so it closes even when the row no longer exists.
            val recent = list.getOrNull(position) ?: return@OnItemMenuClickListener
            when (menuBridge.position) {
                MENU_TOP -> {
                    val top = recent.tag and MessageUtils.RECENT_TAG_STICKY != 0L
                    // Sends the opposite of the current sticky bit; the tag itself changes only in
                    // SessionConfigHelper's success callback.
                    SessionConfigHelper.doSessionTopServer(recent.contactId, recent.sessionType, !top)
                }
                MENU_DELETE -> NIMClient.getService(MsgService::class.java)
                    .deleteRecentContact2(recent.contactId, recent.sessionType)
            }
        }
    }
}
