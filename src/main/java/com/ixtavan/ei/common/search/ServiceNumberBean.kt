/*
 * Gson-mapped, Serializable record of one service account in search results. Every parameter has a
 * default, so Kotlin generates a no-argument constructor. When Gson builds the object through that
 * constructor, any JSON key that is absent keeps its default: an empty string, or -1 for
 * searchFieldIndex.
 */
package com.ixtavan.ei.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *  服务号
 */

class ServiceNumberBean(
        @SerializedName("serviceImCode")
        val serviceImCode: String = "",
        @SerializedName("serviceNumber")
        val serviceNumber: String = "",
        @SerializedName("avatar")
        val avatar: String = "",
        @SerializedName("serviceName")
        val serviceName: String = "",
        @SerializedName("updateTime")
        val updateTime: String = "",
        @SerializedName("searchFieldIndex")
        val searchFieldIndex: Int = -1
) : Serializable, SearchType {


    /**
     * Prints five fields under the label ServiceResultDto and leaves out serviceImCode.
     */
    override fun toString(): String {
        return "ServiceResultDto(serviceNumber='$serviceNumber', avatar='$avatar', serviceName='$serviceName', updateTime='$updateTime', searchFieldIndex=$searchFieldIndex)"
    }

    /**
     * Returns SearchCons code 7, the service number row type.
     */
    override fun getSearchType(): Int = SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER
}
