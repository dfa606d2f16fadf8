package com.zenberix.live.videomeeting.messagemanager

import android.net.NetworkInfo
import com.zenberix.live.videomeeting.utils.LPCommonErrorObserver
import e.i.b.a.a.a.a_2
import g.c.i_2
import java.util.concurrent.TimeUnit

class NetworkListenerObserver internal constructor(manager: MessageManagerImpl) : LPCommonErrorObserver<a_2>() {
    val manager: MessageManagerImpl
    override fun call(e: a_2?) {
        if (e?.h() == NetworkInfo.State.CONNECTED) { //有网络
            // Disposing here keeps a restored connection from reaching NetworkDisconnectConsumer.
            if (manager.systemSessionTimer != null) {
                manager.systemSessionTimer!!.dispose()
            }
        } else if (e?.h() == NetworkInfo.State.DISCONNECTED) { //无网络
            // Any earlier pending disposable is disposed first, so only one disconnect handler is
            // ever pending.
            if (manager.systemSessionTimer != null) {
                manager.systemSessionTimer!!.dispose()
            }
            // The result is stored so that a later CONNECTED event can dispose it.
            manager.systemSessionTimer = i_2.T(60, TimeUnit.SECONDS)
                    .t0(g.c.c0.a_2.b())
                    .a0(g.c.u.b.a_2.a())
                    .o0(NetworkDisconnectConsumer(this))
        }
    }

    init {
        this.manager = manager
    }
}
