package com.ixtavan.ei.message.data.vo

import com.google.gson.v.c_2

/**
 * 付款页面
 * @param number  付款领取的编号
 * @param giftType  付款类型  1:标准红包 7:简易红包 10:快速点赞
 * @param giftFrom  发送对象 1:个人 2:小组
 * @param giftCount  红包个数
 * @param title  红包标题
 * @param backgroundUrl  背景图片Url
 * @param payType  预充值(付款)类型 3:在线付款 4:线下付款
 * @param giftMoney  积分额度
 * @param payTime  实际付款时间
 * @param giftStatus  红包状态 1:待使用未领取 2:待使用已领取 3:使用中未领取 4:使用中已领取 5:已使用 6:已过期
 * @param giftFromNumber  发送对象编号
 * @param payOrderNumber  线下付款关联的付款订单编号
 * @param payName  付款人名称(报销人)
 * @param teamName  组织架构名称
 *
 */
class PayDetailsBean(
    @c_2("number") val number: Number,
    @c_2("giftType") val giftType: Number,
    @c_2("giftFrom") val giftFrom: Number,
    @c_2("giftCount") val giftCount: Number,
    @c_2("title") val title: String = "",
    @c_2("backgroundUrl") val backgroundUrl: String = "",
    @c_2("payType") val payType: Number,
    @c_2("giftMoney") val giftMoney: String,
    @c_2("payTime") val payTime: Number,
    @c_2("giftStatus") val giftStatus: Number,
    @c_2("giftFromNumber") val giftFromNumber: String = "",
    @c_2("payOrderNumber") val payOrderNumber: Number,
    @c_2("payName") val payName: String = "",
    @c_2("teamName") val teamName: String = ""
)
