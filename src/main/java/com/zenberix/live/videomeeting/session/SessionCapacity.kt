/*
 * Exposes Session.maxSupportCalls through a static method that Java code can call.
 */
package com.zenberix.live.videomeeting.session

object SessionCapacity {
    /***会话中允许的最大用户数*/
    @JvmStatic
    fun maxSupportCalls(): Int {
        return Session.maxSupportCalls
    }
}
