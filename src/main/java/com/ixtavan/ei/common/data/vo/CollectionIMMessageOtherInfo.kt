package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 收藏的消息信息
 */
class CollectionIMMessageOtherInfo(
    @SerializedName("sessionName")
    @JvmField val sessionName: String = "",
    @SerializedName("updateTime")
    @JvmField val updateTime: String = "",
    @SerializedName("id")
    @JvmField val id: String = "",
    @SerializedName("userBirth")
    @JvmField val userBirth: String = ""
)
