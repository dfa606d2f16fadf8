/*
 * Reports whether loading a session succeeded, or failed with a message.
 */
package com.zenberix.live.videomeeting.callback.protectedcallback

interface OnSessionLoadCallback {
    fun onLoadSuccess()
    fun onLoadFailed(msg: String)
}
