/*
 * Base for a socket client built on AppSocket. When the socket closes with a java.net or
 * javax.net.ssl error, it reconnects by cycling through the proxy urls and then the main url.
 * connect creates the socket, so it must run before disconnect, send, statue or getError.
 * messageListener is copied into the socket at connect time, while stateListener is read on each
 * state change.
 */
package com.zenberix.live.infs.net

import com.zenberix.live.infs.net.lightning.util.LTLog
import com.zenberix.live.infs.net.ws.AppSocket

abstract class WSServer(private val url: String, private val proxy: List<String> = emptyList()) {
    private var type = AppSocket.Type.OK_SOCKET
    private lateinit var appSocket: AppSocket
    private var reconnectCounter = 0
    /**
     * The reconnect order is the proxies in the given order, then url. With proxies A and B,
     * reconnects use A, B, url, then A again.
     */
    private val reconnectUrlList = mutableListOf<String>().apply {
        addAll(proxy)
        add(url)
    }

    var messageListener: ((message: String) -> Unit)? = null
    var stateListener: ((state: AppSocket.State) -> Unit)? = null

    fun connect() {
        appSocket = AppSocket(url, type)
        initAppSocket()
        appSocket.connect()
    }

    fun disconnect() {
        appSocket.disconnect()
    }

    open fun send(msg: String) {
        appSocket.send(msg)
    }

    val statue: AppSocket.State
        get() = appSocket.getCurrentState()

    fun getError(): Throwable? {
        return appSocket.getSocketError()
    }

    protected open fun onStateChanged(state: AppSocket.State) {

    }

    private fun initAppSocket() {
        appSocket.messageListener = messageListener
        // Subclasses get onStateChanged after the external listener for every state, including
        // CLOSED.
        appSocket.stateListener = { state ->
            if (state == AppSocket.State.CLOSED) {
                getError()?.let { e ->
                    LTLog.e(e.message)
                    e.printStackTrace()
                    // only network and SSL errors trigger a reconnect, anything else is rethrown
                    when {
                        e::class.java.`package`?.name?.startsWith("java.net") == true -> {
                        }
                        e::class.java.`package`?.name?.startsWith("javax.net.ssl") == true -> {
                        }
                        else -> throw e
                    }
                    autoReconnect()
                }
            }
            stateListener?.invoke(state)
            onStateChanged(state)
        }
    }

    private fun autoReconnect() {
        // Reuses the same socket object with the next url. The counter advances only after connect
        // is called.
        appSocket.run {
            disconnect()
            this.url = getNextReconnectUrl()
            connect()
            reconnectCounter++
        }
    }

    private fun getNextReconnectUrl(): String {
        return reconnectUrlList[reconnectCounter % reconnectUrlList.size]
    }
}
