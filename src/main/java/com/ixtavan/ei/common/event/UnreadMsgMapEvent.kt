package com.ixtavan.ei.common.event

import androidx.collection.ArrayMap

/**
 * 所有session对应的未读数的map
 * 取代 UnreadMessageEvent
 */
class UnreadMsgMapEvent(val unreadMsgMap: ArrayMap<String, Int>)
