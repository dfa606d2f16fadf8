package com.ixtavan.ei.common.event

/**
 * @describe  切换版本时发送事件（带参），用于消息页的双课程切换底纹显示
 */
class DyCountEvent(
        val dyCount: Int
)
