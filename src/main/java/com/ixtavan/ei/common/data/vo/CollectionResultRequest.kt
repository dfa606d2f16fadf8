/*
 * Paging parameters sent as strings: pageNum defaults to "1" and pageSize to "10".
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionResultRequest(
    @SerializedName("pageNum")
    val pageNum: String = "1",
    @SerializedName("pageSize")
    val pageSize: String = "10",
)
