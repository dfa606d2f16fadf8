package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * @Description 交易明细
 *
 */
data class BalanceDeal(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("money")
    val money: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("orderNumber")
    val orderNumber: Long = 0,//系统订单号
    @SerializedName("teamName")
    val teamName: String = "",//交易对象
    @SerializedName("transactionTime")
    val transactionTime: String = "",
    @SerializedName("transactionType")
    val transactionType: Int = 0, //交易类型
)
