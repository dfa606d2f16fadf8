/*
 * Reads and writes the activity's avCallSession through Any-typed get and set. Set casts the value
 * to Session before assigning it.
 */
package com.netease.nim.uikit.business.session.activity

import com.zenberix.live.videomeeting.session.Session

// 反射ref
private class UpdateUserBusyStatusAvCallSessionRef(val activity: AudioVideoCallActivity) {
    fun get(): Any? {
        return activity.avCallSession
    }

    fun set(any: Any?) {
        activity.avCallSession = any as Session
    }
}
