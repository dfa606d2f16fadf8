/*
 * Untyped accessor pair over the activity's avCallSession: get returns it as Any?, and set stores
 * its argument after a cast to Session.
 */
package com.netease.nim.uikit.business.session.activity

import com.zenberix.live.videomeeting.session.Session

private class OnDestroyAvCallSessionRef(val activity: AudioVideoCallActivity) {
    fun get(): Any? {
        return activity.avCallSession
    }

    fun set(any: Any?) {
        activity.avCallSession = any as Session
    }
}
