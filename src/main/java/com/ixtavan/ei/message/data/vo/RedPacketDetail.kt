package com.ixtavan.ei.message.data.vo

import com.google.gson.v.c_2

/**
 * Every parameter has a default, so absent keys keep these values; role 0 matches no listed role.
 */
data class RedPacketDetail(
    @c_2("displayNumber") val displayNumber: String = "",
    @c_2("money") val money: String = "",
    @c_2("drawTime") val drawTime: Long = 0L,//领取时间
    @c_2("role") val role: Int = 0,//1.组织架构与企业管理员 2.平台管理员 3.普通老师 4.登录账号是超级管理员 5.登录账号是助理
    @c_2("name") val name: String = "",
    @c_2("avatar") val avatar: String = ""
)
