/*
 * Paging request body that defaults to page 1, 500 items and timestamp 0. By default Gson omits an
 * explicit null timestamp.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class PagerRequest(
    @SerializedName("pageNum") val pageNum: Int = 1,
    @SerializedName("pageSize") val pageSize: Int = 500,
    @SerializedName("timestamp") val timestamp: Long? = 0
)
