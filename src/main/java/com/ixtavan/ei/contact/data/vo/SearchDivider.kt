/*
 * A search list row whose only role is to report the divider view type.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import java.io.Serializable

/** The gap between two search sections. */
class SearchDivider : SearchType, Serializable {
    override fun getSearchType(): Int = SearchCons.ITEM_VIEW_TYPE_SEARCH_DIVIDER
}
