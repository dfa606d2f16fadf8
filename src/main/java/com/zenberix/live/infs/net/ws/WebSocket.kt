package com.zenberix.live.infs.net.ws

/**
 * Implementations report connection events to the SocketListener passed to openSocket.
 */
interface WebSocket {
    fun setUrl(url: String)

    fun openSocket(listener: SocketListener)

    fun sendMessage(msg: String)

    fun closeSocket(code: Int, reason: String)
}
