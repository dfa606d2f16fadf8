package com.ixtavan.ei.common.event

/**
 * @describe  双击消息页的事件
 */
class MessageTabDoubleClickEvent
