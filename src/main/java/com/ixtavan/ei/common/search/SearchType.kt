/*
 * Serializable contract for items that report their search view type code.
 */
package com.ixtavan.ei.common.search

import java.io.Serializable

interface SearchType : Serializable {
    fun getSearchType() : Int
}
