package com.ixtavan.ei.common.event

/*
 * @className SelectMoreMessageEvent
 * @describe 长按消息进入多选已选择的消息数量
 */
class SelectMoreMessageEvent(val selectMessageSize: Int)
