package com.ixtavan.ei.message.data.vo

import com.google.gson.v.c_2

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
    @c_2("number") val number: Number,
    @c_2("infoNumber") val infoNumber: Number,
    @c_2("money") val money: String = "",
    @c_2("drawTime") val drawTime: Number,
    @c_2("transferNumber") val transferNumber: Number,
    @c_2("payName") val payName: String = "",
    @c_2("teamName") val teamName: String = ""
)
