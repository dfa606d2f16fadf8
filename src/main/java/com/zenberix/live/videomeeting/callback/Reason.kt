/*
 * Lists why a call or session ended, with each constant carrying an integer code, and maps codes
 * back to constants.
 */
package com.zenberix.live.videomeeting.callback

enum class Reason(val type: Int) {
    // 主叫挂断电话（主叫取消呼叫）
    CallEndTypeSponsorCancel(1),

    // 呼叫超时无应答
    CallEndTypeResponderTimeout(2),

    // 被叫拒绝接听
    CallEndTypeResponderRefuse(3),

    // 被叫忙碌如（被叫选择忽略本次呼叫）
    CallEndTypeResponderBusy(4),

    // 主动挂断电话
    CallEndTypeActiveHanup(5),

    // 已接听后，异常网络断开
    CallEndTypeDisconnect(6),

    // 因接听超时被动挂断（被叫超时无应答）
    CallEndTypeSponsorTimeout(7),

    // 自己被踢自己退出
    CallEndTypeSelfRemoved(8),

    // 被踢
    CallEndTypePassiveHanup(9),

    /**
     * The semicolon ends the entry list, and Kotlin requires it because the companion object
     * follows.
     */
    ;

    companion object {
        /**
         * Maps each code from 1 to 9 to the constant with the same type. Any other value, such as
         * 0 or 10, falls back to CallEndTypeActiveHanup, so unknown codes are never rejected. A
         * new constant must also be added here, or its code will decode as that fallback.
         */
        fun from(type: Int): Reason {
            return when (type) {
                1 -> CallEndTypeSponsorCancel
                2 -> CallEndTypeResponderTimeout
                3 -> CallEndTypeResponderRefuse
                4 -> CallEndTypeResponderBusy
                5 -> CallEndTypeActiveHanup
                6 -> CallEndTypeDisconnect
                7 -> CallEndTypeSponsorTimeout
                8 -> CallEndTypeSelfRemoved
                9 -> CallEndTypePassiveHanup
                else -> CallEndTypeActiveHanup
            }
        }
    }
}
