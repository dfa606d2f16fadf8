/*
 * Adapts OkHttp's WebSocket to the app's WebSocket interface. openSocket builds a request from the
 * current URL and forwards each OkHttp callback to the given SocketListener. sendMessage and
 * closeSocket act on the socket kept from the last open.
 */
package com.zenberix.live.infs.net.ws

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

internal class OKWebSocket(private var url: String) : WebSocket {
    /**
     * Null before openSocket and after closeSocket; send and close then do nothing.
     */
    private var webSocket: okhttp3.WebSocket? = null
    /**
     * Connecting gives up after 10 seconds, and OkHttp pings every 5 seconds, failing the socket
     * if no pong returns.
     */
    private val wsClient = OkHttpClient().newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .pingInterval(5, TimeUnit.SECONDS)
        .build()

    override fun setUrl(url: String) {
        this.url = url
    }

    override fun openSocket(listener: SocketListener) {
        // The URL is read only here, so setUrl affects later opens only.
        val request = Request.Builder().url(url).build()
        webSocket = wsClient.newWebSocket(request, object : WebSocketListener() {
            override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                listener.onClosed(code, reason)
            }

            override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                listener.onClosing(code, reason)
            }

            // Any handshake response is dropped; only the throwable reaches the listener.
            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
                listener.onFailure(t)
            }

            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
                listener.onMessage(text)
            }

            override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
                listener.onOpen()
            }
        })
    }

    override fun sendMessage(msg: String) {
        webSocket?.send(msg)
    }

    override fun closeSocket(code: Int, reason: String) {
        webSocket?.close(code, reason)
        webSocket = null
    }
}
