package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import java.io.Serializable

/**
 * The "see more" row under a search section; [num] is the section's item type (3 people, 6 teams,
 * 7 service accounts, 8 system accounts).
 */
class SearchLookMore(val num: Int, val content: String) : SearchType, Serializable {
    override fun getSearchType(): Int = SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE
}
