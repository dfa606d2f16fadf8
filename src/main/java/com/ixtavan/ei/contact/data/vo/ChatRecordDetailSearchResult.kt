/*
 * Wraps a possibly null chat message as a search item that reports the chat-record-detail view
 * type.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType

class ChatRecordDetailSearchResult(val chattingMessage : ChattingMessage?) : SearchType{
    override fun getSearchType(): Int =
        SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL
}
