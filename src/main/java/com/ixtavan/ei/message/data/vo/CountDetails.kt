package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * @param total 总金额
 * @param use 是否使用
 * @param money 用了多少/还剩多少
 * @param time 过期/抢光时间
 * @param grabStatus 是否抢光
 * @param grabMoney 抢到金额
 * @param expireStatus 是否过期
 * @param giftFrom 红包主动状态
 * @param giftType 红包类型
 * @param grabDoneStatus 被自己抢过光
 */
data class CountDetails(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("use") val use: Int = 0,
    @SerializedName("money") val money: String = "",
    @SerializedName("time") val time: String = "",
    @SerializedName("grabStatus") val grabStatus: Boolean = false,
    @SerializedName("grabMoney") val grabMoney: String = "",
    @SerializedName("expireStatus") val expireStatus: Boolean = false,
    @SerializedName("giftFrom") val giftFrom: Boolean = false,
    @SerializedName("giftType") val giftType: Int = 0,
    @SerializedName("grabDoneStatus") val grabDoneStatus: Boolean = false
)
