/*
 * One claimer's entry in a red packet detail list; every property has a default, so Kotlin also
 * generates a no-argument constructor.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketDetail(
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("money") val money: String = "",
    @SerializedName("drawTime") val drawTime: Long = 0L,//领取时间
    @SerializedName("role") val role: Int = 0,//1.组织架构与企业管理员 2.平台管理员 3.普通老师 4.登录账号是超级管理员 5.登录账号是助理
    @SerializedName("name") val name: String = "",
    @SerializedName("avatar") val avatar: String = ""
)
