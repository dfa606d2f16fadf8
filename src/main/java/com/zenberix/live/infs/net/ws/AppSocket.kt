/*
 * Wraps one websocket at a time. It builds a new one on each connect from the chosen Type and
 * turns its callbacks into a State and forwarded messages. All five callbacks first check that
 * their socket is still the stored one, so events from a socket that was replaced or disconnected
 * are dropped. A failure keeps its throwable until the next connect clears it.
 */
package com.zenberix.live.infs.net.ws

/**
 * A websocket connection with a state: CONNECTING, CONNECTED, CLOSED. Messages and state changes
 * go to the listeners; the error that closed it is kept until the next connect.
 */
class AppSocket(var url: String, private val type: Type = Type.OK_SOCKET) {

    enum class Type {
        OK_SOCKET,
        JAVA_SOCKET
    }

    enum class State {
        CONNECTING,
        CONNECTED,
        CLOSING,
        CLOSED
    }

    var messageListener: ((message: String) -> Unit)? = null
    var stateListener: ((state: State) -> Unit)? = null

    @Volatile
    private var state = State.CLOSED
    private var socketError: Throwable? = null
    private var socket: WebSocket? = null

    fun getCurrentState(): State = state

    fun getSocketError(): Throwable? = socketError

    fun connect() {
        // Cleared here so getSocketError reports only a failure of the latest attempt.
        socketError = null
        val ws = when (type) {
            Type.OK_SOCKET -> OKWebSocket(url)
            Type.JAVA_SOCKET -> JavaWebSocket(url)
        }
        socket = ws
        changeState(State.CONNECTING)
        ws.openSocket(object : SocketListener {
            override fun onOpen() {
                if (socket === ws) changeState(State.CONNECTED)
            }

            override fun onMessage(str: String) {
                if (socket === ws) messageListener?.invoke(str)
            }

            override fun onFailure(t: Throwable) {
                if (socket !== ws) return
                socketError = t
                // With socket null, send does nothing until the next connect.
                socket = null
                changeState(State.CLOSED)
            }

            override fun onClosing(code: Int, reason: String) {
                if (socket === ws) changeState(State.CLOSING)
            }

            override fun onClosed(code: Int, reason: String) {
                if (socket !== ws) return
                socket = null
                changeState(State.CLOSED)
            }
        })
    }

    fun send(msg: String) {
        socket?.sendMessage(msg)
    }

    /**
     * Closes without a state change to the listeners: the caller asked for it.
     */
    fun disconnect() {
        val ws = socket
        // Nulling socket before closeSocket makes the old socket's later onClosed fail the
        // identity check, so no CLOSED reaches stateListener.
        socket = null
        state = State.CLOSED
        ws?.closeSocket(1000, "disconnect")
    }

    private fun changeState(newState: State) {
        state = newState
        stateListener?.invoke(newState)
    }
}
