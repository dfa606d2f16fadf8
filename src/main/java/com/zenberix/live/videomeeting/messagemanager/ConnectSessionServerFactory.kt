/*
 * Function that creates a new ConnectSessionServerCallback bound to the same manager each time it
 * is invoked.
 */
package com.zenberix.live.videomeeting.messagemanager

internal class ConnectSessionServerFactory(manager: MessageManagerImpl) : Function0<ConnectSessionServerCallback> {
    val manager: MessageManagerImpl
    override fun invoke(): ConnectSessionServerCallback {
        return ConnectSessionServerCallback(this@ConnectSessionServerFactory)
    }

    init {
        this.manager = manager
    }
}
