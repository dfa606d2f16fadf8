package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * No defaults, so every field is required. Both money fields are Strings in fen. giftType and
 * payType use the integer codes noted on each field.
 */
class RedPacketCreateRequest(
    @SerializedName("title") val title: String,//  红包标题
    @SerializedName("giftFrom") val giftFrom: Int,//  红包来源 0:网校购买; 1:同一个系统内购买
    @SerializedName("giftType") val giftType: Int,//  红包类型 1:拼手气; 2:普通
    @SerializedName("payMoney") val payMoney: String,//  支付金额 分
    @SerializedName("payType") val payType: Int,//  支付方式 1微信支付 2美贝币
    @SerializedName("giftMoney") val giftMoney: String,//  红包总金额 分
    @SerializedName("giftCount") val giftCount: Long,//   红包数量
    @SerializedName("giftFromNumber") val giftFromNumber: String//    红包来源号--方便区分商家红包的号码(目前是课程号)
)
