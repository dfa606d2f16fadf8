/*
 * Holds a page of covers with a separate count, both from JSON.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketCoverData(
    @SerializedName("details")
    val details: List<RedPacketCover> = emptyList(),
    @SerializedName("count")
    val count: Int = 0
)
