/*
 * Gson body carrying a page number and page size, both required.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class PagerBean(
        @SerializedName("pageNum") val pageNum: Int,
        @SerializedName("pageSize") val pageSize: Int
)
