package com.ixtavan.ei.common.event

/**
 * 显示Notification通知
 */
class CreateAVNotificationEvent(
    val title: String,
    val content: String,
    val messageId: Int,
    val sessionId: String
)
