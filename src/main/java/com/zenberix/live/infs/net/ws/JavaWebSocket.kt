/*
 * Implements the four-operation WebSocket contract over a URL fixed at construction, alongside the
 * OkHttp-backed implementation.
 */
package com.zenberix.live.infs.net.ws

internal class JavaWebSocket(private val url: String) : WebSocket {
    override fun setUrl(url: String) {
        TODO("Not yet implemented")
    }

    override fun openSocket(listener: SocketListener) {
        TODO("Not yet implemented")
    }

    override fun sendMessage(msg: String) {
        TODO("Not yet implemented")
    }

    override fun closeSocket(code: Int, reason: String) {
        TODO("Not yet implemented")
    }
}
