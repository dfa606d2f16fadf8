package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * One page of received red packets, like RedPacketPayRecords for the sent ones.
 */
class RedPacketReceivedRecords(
    @SerializedName("details")
    val details: List<ReceivedDetailsBean>,
    @SerializedName("pager")
    val pager: PagerBean,
    @SerializedName("count")
    val count: Number
)
