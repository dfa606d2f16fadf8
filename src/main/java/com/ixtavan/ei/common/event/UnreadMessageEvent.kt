package com.ixtavan.ei.common.event

/**
 * @param unreadCount 变更后的未读数量
 */
class UnreadMessageEvent(val unreadCount: Int)
