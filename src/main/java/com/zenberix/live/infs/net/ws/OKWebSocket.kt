package com.zenberix.live.infs.net.ws

import j.d0
import j.g0
import j.i0
import j.m0
import j.n0
import java.util.concurrent.TimeUnit

internal class OKWebSocket(private var url: String) : WebSocket {
    /**
     * Null before openSocket and after closeSocket. While it is null, sendMessage and closeSocket
     * do nothing.
     */
    private var webSocket: m0? = null
    private val wsClient = d0().t()
        .e(10, TimeUnit.SECONDS)
        .k(5, TimeUnit.SECONDS)
        .c()

    /**
     * Takes effect at the next openSocket. A connection that is already open keeps its URL.
     */
    override fun setUrl(url: String) {
        this.url = url
    }

    override fun openSocket(listener: SocketListener) {
        val request = g0.a().m(url).b()
        // Each call overwrites the stored reference. The callbacks forward to listener and drop
        // the m0 and i0 arguments.
        webSocket = wsClient.v(request, object : n0() {
            override fun onClosed(webSocket: m0, code: Int, reason: String) {
                listener.onClosed(code, reason)
            }

            override fun onClosing(webSocket: m0, code: Int, reason: String) {
                listener.onClosing(code, reason)
            }

            override fun onFailure(webSocket: m0, t: Throwable, response: i0?) {
                listener.onFailure(t)
            }

            override fun onMessage(webSocket: m0, text: String) {
                listener.onMessage(text)
            }

            override fun onOpen(webSocket: m0, response: i0) {
                listener.onOpen()
            }
        })
    }

    override fun sendMessage(msg: String) {
        webSocket?.b(msg)
    }

    override fun closeSocket(code: Int, reason: String) {
        webSocket?.close(code, reason)
        // Cleared so that later sendMessage calls do nothing until openSocket runs again.
        webSocket = null
    }
}
