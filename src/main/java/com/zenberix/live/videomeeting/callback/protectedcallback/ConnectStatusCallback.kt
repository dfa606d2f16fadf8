/*
 * Reports a connection attempt's success, or an error with a numeric code and a message.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

interface ConnectStatusCallback {
    fun success()
    fun error(code: Int, msg: String)
}
