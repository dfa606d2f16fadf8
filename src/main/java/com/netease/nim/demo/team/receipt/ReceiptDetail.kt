package com.netease.nim.demo.team.receipt

import com.google.gson.annotations.SerializedName

/**
 *
 * @property acks List<String> 已签收详情 用户姓名列表
 * @property noAcks List<String> 未签收详情 用户姓名列表
 */
class ReceiptDetail(
        @SerializedName("acks")
        val acks: List<String> = emptyList(),
        @SerializedName("noAcks")
        val noAcks: List<String> = emptyList())
