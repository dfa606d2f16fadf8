package com.ixtavan.ei.common.event

import androidx.collection.ArrayMap

/**
 * The message tab's unread counts per tab (session group id; personal chats under "-2")
 * 取代 UnreadMessageEvent
 */
class UnreadMsgMapEvent(val unreadMsgMap: ArrayMap<String, Int>)
