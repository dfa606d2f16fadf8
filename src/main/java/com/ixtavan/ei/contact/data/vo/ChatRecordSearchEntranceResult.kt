/*
 * Carries no data; it only marks a search item with the chat-record entrance view type.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType

class ChatRecordSearchEntranceResult : SearchType{

    override fun getSearchType(): Int =
        SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE
}
