/*
 * A text label that serves as a search item and is Serializable. Two labels are equal when their
 * content matches, and hashCode comes from content so that the two agree.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import java.io.Serializable

class SearchLabel (var content : String): SearchType, Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The exact class check means a subclass instance never equals a SearchLabel.
        if (SearchLabel::class.java != other?.javaClass) {
            return false
        }

        other as SearchLabel

        return !(content != other.content)
    }

    override fun hashCode(): Int {
        return content.hashCode()
    }

    override fun getSearchType(): Int =
        SearchCons.ITEM_VIEW_TYPE_SEARCH_LABEL

}
