/*
 * Wraps the WebSocket server so that messages sent before connecting are queued and then flushed
 * in order once the socket reports CONNECTED.
 */
package com.zenberix.live.infs.net.lightning.connectiion

import com.zenberix.live.infs.net.WSServer
import com.zenberix.live.infs.net.ws.AppSocket
import java.util.LinkedList
import java.util.Queue

class LTServer(url: String, proxy: List<String> = emptyList()): WSServer(url, proxy) {
    // Messages sent while not connected, flushed once the socket connects.
    private val cachedMsg: Queue<String> = LinkedList()

    override fun onStateChanged(state: AppSocket.State) {
        when(state) {
            // Flushes queued messages in first-in, first-out order.
            AppSocket.State.CONNECTED -> while (cachedMsg.isNotEmpty()) {
                cachedMsg.remove().let { send(it) }
            }
            else -> { }
        }
    }

    override fun send(msg: String) {
        // Any state except CONNECTED queues the message.
        when(statue) {
            AppSocket.State.CONNECTED -> super.send(msg)
            else -> { cachedMsg.offer(msg) }
        }
    }
}
