package com.ixtavan.ei.message.data.vo

import com.google.gson.v.c_2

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
    @c_2("total") val total: Int = 0,
    @c_2("use") val use: Int = 0,
    @c_2("money") val money: String = "",
    @c_2("time") val time: String = "",
    @c_2("grabStatus") val grabStatus: Boolean = false,
    @c_2("grabMoney") val grabMoney: String = "",
    @c_2("expireStatus") val expireStatus: Boolean = false,
    @c_2("giftFrom") val giftFrom: Boolean = false,
    @c_2("giftType") val giftType: Int = 0,
    @c_2("grabDoneStatus") val grabDoneStatus: Boolean = false
)
