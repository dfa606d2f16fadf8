package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 收藏的消息信息
 */
class CollectionIMMessageOtherInfo(
    @SerializedName("sessionName")
    val sessionName: String = "",
    @SerializedName("updateTime")
    val updateTime: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("userBirth")
    val userBirth: String = ""
)
