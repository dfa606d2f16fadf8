/*
 * Search-result model for a system account, read from JSON by Gson. It implements SearchType but
 * not ModelType, so it has no list row type, only a search row type.
 */
package com.ixtavan.ei.common.search

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SystemNumberBean(
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("chattedTime") val chattedTime: Long = 0L,
    @SerializedName("createTime") val createTime: Int = 0,
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("searchField") val searchField: Int = 0,
    @SerializedName("searchFieldIndex") val searchFieldIndex: Int = 0,
    @SerializedName("systemName") val systemName: String = "",
    @SerializedName("systemNumber") val systemNumber: String = "",
    @SerializedName("systemStatus") val systemStatus: Int = 0,
    @SerializedName("updateTime") val updateTime: Int = 0
):Serializable, SearchType {

    /**
     * Returns the system-number search row type, distinct from the employee and team constants in
     * SearchCons.
     */
    override fun getSearchType(): Int {
        return SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER
    }
}
