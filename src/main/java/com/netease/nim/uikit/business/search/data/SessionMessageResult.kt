package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.contact.data.vo.ChattingMessage
import com.google.gson.annotations.SerializedName
/**
 *
 * @property timeRange String
 * @property chattingMessageList List<ChattingMessage>
 * @constructor
 */
data class SessionMessageResult(
    @SerializedName("timeRange")
    val timeRange: String,
    @SerializedName("chattingMessageList")
    val chattingMessageList: List<ChattingMessage>
)
