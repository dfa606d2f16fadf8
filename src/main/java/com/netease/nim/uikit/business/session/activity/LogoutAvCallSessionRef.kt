/*
 * Exposes an AudioVideoCallActivity's avCallSession as an untyped get/set pair; set casts its
 * argument to Session before storing it.
 */
package com.netease.nim.uikit.business.session.activity

import com.zenberix.live.videomeeting.session.Session

private class LogoutAvCallSessionRef(val activity: AudioVideoCallActivity) {
    fun get(): Any? {
        return activity.avCallSession
    }

    fun set(any: Any?) {
        activity.avCallSession = any as Session
    }
}
