/*
 * Pairs the per-claimer entries with the packet's totals, and both default to empty values.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketDetailData(
    @SerializedName("listDetails") val listDetails: List<RedPacketDetail> = listOf(),
    @SerializedName("countDetails") val countDetails: CountDetails = CountDetails()
)
