package com.netease.nim.uikit.business.search.data

import com.google.gson.v.c_2

/**
 *
 * @property timeRange String
 * @property chattingMessageList List<ChattingMessage>
 * @constructor
 */
data class SessionMessageResult(
    @c_2("timeRange")
    val timeRange: String,
    @c_2("chattingMessageList")
    val chattingMessageList: List<ChattingMessage>
)
