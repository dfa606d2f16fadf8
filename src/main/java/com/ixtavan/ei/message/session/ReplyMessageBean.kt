package com.ixtavan.ei.message.session

/**
 * 回复消息
 */
class ReplyMessageBean(
    val replyMsgUuid: String,
    val replyMsgServerId: String
)
