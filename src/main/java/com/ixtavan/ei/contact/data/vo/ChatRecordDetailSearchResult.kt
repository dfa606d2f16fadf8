package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchType

/**
 * Search type 10; the wrapped message may be null.
 */
class ChatRecordDetailSearchResult(val chattingMessage : ChattingMessage?) : SearchType{
    override fun getSearchType(): Int =
        10
}
