/*
 * Paging state for record lists; the Kotlin defaults are page 1 with 500 entries per page.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

data class Pager(
    @SerializedName("pageNum")
    val pageNum: Int = 1,
    @SerializedName("pageSize")
    val pageSize: Int = 500
)
