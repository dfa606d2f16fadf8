package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 领取页面
 * @param number  领取编号
 * @param infoNumber  领取记录的编号
 * @param money  积分额度
 * @param drawTime  领取时间
 * @param transferNumber  转入订单编号
 * @param payName  付款人名称(报销人)
 * @param teamName  组织架构名称
 *
 */
class ReceivedDetailsBean(
    @SerializedName("number") val number: Number,
    @SerializedName("infoNumber") val infoNumber: Number,
    @SerializedName("money") val money: String = "",
    @SerializedName("drawTime") val drawTime: Number,
    @SerializedName("transferNumber") val transferNumber: Number,
    @SerializedName("payName") val payName: String = "",
    @SerializedName("teamName") val teamName: String = ""
)
