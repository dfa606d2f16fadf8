/*
 * Response payload from creating a gift: order number, payment code, gift number, amount, userKey
 * and userToken. Every parameter has a default, so Kotlin adds a no-arg constructor and Gson keeps
 * these defaults for any field the JSON leaves out.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCreateBean(
    @SerializedName("payOrderNumber") val payOrderNumber: Long = 0,//  红包的订单ID
    @SerializedName("wechatJscode") val wechatJscode: String = "",//  微信支付用: 0 用于微信支付拉起wx参数
    @SerializedName("number") val number: Long = 0,//  发送红包信息用: 红包编号
    @SerializedName("payMoney") val payMoney: String = "",//  支付金额 分
    @SerializedName("userKey") val userKey: String = "",//  userKey 美贝币用
    @SerializedName("userToken") val userToken: String = ""//  userToken用
)
