package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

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
    @SerializedName("number") val number: Number,
    @SerializedName("giftType") val giftType: Number,
    @SerializedName("giftFrom") val giftFrom: Number,
    @SerializedName("giftCount") val giftCount: Number,
    @SerializedName("title") val title: String = "",
    @SerializedName("backgroundUrl") val backgroundUrl: String = "",
    @SerializedName("payType") val payType: Number,
    @SerializedName("giftMoney") val giftMoney: String,
    @SerializedName("payTime") val payTime: Number,
    @SerializedName("giftStatus") val giftStatus: Number,
    @SerializedName("giftFromNumber") val giftFromNumber: String = "",
    @SerializedName("payOrderNumber") val payOrderNumber: Number,
    @SerializedName("payName") val payName: String = "",
    @SerializedName("teamName") val teamName: String = ""
)
