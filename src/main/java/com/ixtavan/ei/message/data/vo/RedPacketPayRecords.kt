/*
 * Maps one JSON page of red packet payment details, with its pager and a count.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketPayRecords(
    @SerializedName("details")
    val details: List<PayDetailsBean>,
    @SerializedName("pager")
    val pager: PagerBean,
    @SerializedName("count")
    val count: Number
)
