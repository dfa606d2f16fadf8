/*
 * Request body wrapping one PagerBean under the pager key.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class GetRedPacketRecordsRequest(
    @JvmField
    @SerializedName("pager")
    val pager: PagerBean
)
