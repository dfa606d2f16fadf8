/*
 * Keeps singleton chat-selection state: two insertion-ordered maps for selected and existing
 * recent chats, plus person and team counters. Getters return the live maps, which callers mutate
 * directly; clear() resets all four.
 */
package com.ixtavan.ei.contact

import com.ixtavan.ei.common.data.RecentPersonBean

object ConversationManager {
    private val selRecentChatData = linkedMapOf<String, RecentPersonBean>()
    private val existRecentChatData = linkedMapOf<String, RecentPersonBean>()
    val selectRecentChatData: LinkedHashMap<String, RecentPersonBean>
        get() {
            return selRecentChatData
        }
    fun getExistRecentChatData(): LinkedHashMap<String, RecentPersonBean> {
        return existRecentChatData
    }
    /**
     * Set only by callers; getTotalSelectCount counts map entries, not these counters.
     */
    var selectPersonCount: Int = 0
    var selectTeamCount: Int = 0
    fun getTotalSelectCount() = selRecentChatData.size

    fun getExitRecentChatCount() = existRecentChatData.size

    fun clear() {
        selRecentChatData.clear()
        existRecentChatData.clear()
        selectPersonCount = 0
        selectTeamCount = 0
    }
}
