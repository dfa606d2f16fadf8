/*
 * Holds two reassignable fields: changeType defaults to REFRESH_ALL_GROUP (0), and fromDevice
 * defaults to "m".
 */
package com.ixtavan.ei.common.event

/**
 * @describe 会话组改变的事件
 */
class SessionGroupChangeEvent(
    var changeType: Int = REFRESH_ALL_GROUP,
    var fromDevice: String = "m"
) {
    companion object {
        const val REFRESH_ALL_GROUP = 0
        const val DELETE_RECENT_HAS_TODO = 10
    }
}
