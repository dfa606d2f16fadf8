/*
 * Request body sending the gift type, total amount and gift count. The amount is a String, not a
 * number.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCalculationRequest(
        @SerializedName("giftType") val giftType: Int,//红包类型 1:拼手气; 2:普通
        @SerializedName("giftMoney") val giftMoney: String,//红包总金额 单位:分
        @SerializedName("giftCount") val giftCount: Long//红包有效数量
)
