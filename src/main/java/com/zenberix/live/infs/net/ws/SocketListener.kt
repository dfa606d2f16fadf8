package com.zenberix.live.infs.net.ws

/**
 * Receives the events that OKWebSocket forwards from its connection.
 */
interface SocketListener {
    fun onOpen()

    fun onMessage(str: String)

    fun onFailure(t: Throwable)

    fun onClosing(code: Int, reason: String)

    fun onClosed(code: Int, reason: String)
}
