/*
 * Wraps one session record as a search item, using the same view type as ChatRecordSearchResult3.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType

class ChatRecordSearchResult(val record : SessionRecord): SearchType{
    override fun getSearchType(): Int =
        SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE
}
