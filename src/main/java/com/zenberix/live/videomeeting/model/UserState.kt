/*
 * Maps state codes 0 to 4 to enum values; from returns Offline for any other code, such as 5.
 */
package com.zenberix.live.videomeeting.model

enum class UserState(val type: Int) {
    Waiting(0),
    TimeOut(1),
    Online(2),
    Offline(3),
    Busy(4);

    companion object {
        fun from(findValue: Int): UserState = when (findValue) {
            0 -> Waiting
            1 -> TimeOut
            2 -> Online
            3 -> Offline
            4 -> Busy
            else -> Offline
        }
    }
}
