/*
 * Status payload holding an Int giftStatus code and a number string that defaults to empty.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCheckStatusBean(
        @SerializedName("giftStatus") val giftStatus: Int,// 红包状态 0待支付1去抢红包2红包未领取完3红包已领取4红包已过期
        @SerializedName("number") val number: String = "" //红包号码
)
