/*
 * Ends the session once the disconnect timer fires, after the network has been down for 60
 * seconds.
 */
package com.zenberix.live.videomeeting.messagemanager

import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.callback.Reason
import io.reactivex.functions.Consumer

internal class NetworkDisconnectConsumer(observer: NetworkListenerObserver) : Consumer<Long> {
    private val observer: NetworkListenerObserver

    /**
     * Removes the local user, then ends the session with its join time, or 0 when no callback or
     * join time is available.
     */
    override fun accept(t: Long?) {
        ZenbeRixLog.i(observer.manager.TAG, "network disconnect > 60S")
        observer.manager.removeMySelfModel()
        observer.manager.sessionEnd(observer.manager.sessionCallback?.sessionJoinTime?.invoke()
                ?: 0L, Reason.CallEndTypeDisconnect)
    }

    init {
        this.observer = observer
    }
}
