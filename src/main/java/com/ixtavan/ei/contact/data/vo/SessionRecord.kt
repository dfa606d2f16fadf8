package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 单次查询会话记录
 */
data class SessionRecord(
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("sessionType")
    val sessionType: Int = 0,
    @SerializedName("sessionNumber")
    val sessionNumber: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("sessionTime")
    val sessionTime: String = "",
    @SerializedName("chattingMessageList")
    val chattingMessageList: List<ChattingMessage> = emptyList(),
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("avatarThumb")
    val avatarThumb: String = "",
    @SerializedName("name")
    val name: String = ""
)
