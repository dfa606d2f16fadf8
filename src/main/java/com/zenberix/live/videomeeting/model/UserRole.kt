/*
 * Maps role codes to enum values; from turns any code other than 1 into Participant.
 */
package com.zenberix.live.videomeeting.model

enum class UserRole(val type: Int) {
    Participant(0), //订阅者
    Speaker(1); //发言者

    companion object {
        fun from(findValue: Int): UserRole = when (findValue) {
            0 -> Participant
            1 -> Speaker
            else -> Participant
        }
    }
}
