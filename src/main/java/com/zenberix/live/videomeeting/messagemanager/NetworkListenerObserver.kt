/*
 * Watches connectivity changes for the manager and keeps at most one disconnect timer in the
 * manager's systemSessionTimer field. A disconnect starts a 60-second interval whose ticks end the
 * session, and a reconnect disposes the timer.
 */
package com.zenberix.live.videomeeting.messagemanager

import android.net.NetworkInfo
import com.zenberix.live.videomeeting.utils.LPCommonErrorObserver
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class NetworkListenerObserver internal constructor(manager: MessageManagerImpl) : LPCommonErrorObserver<Connectivity>() {
    internal val manager: MessageManagerImpl
    override fun call(e: Connectivity?) {
        // Only the CONNECTED and DISCONNECTED states act; other states and a null value leave any
        // running timer untouched.
        if (e?.state() == NetworkInfo.State.CONNECTED) { //有网络
            if (manager.systemSessionTimer != null) {
                manager.systemSessionTimer!!.dispose()
            }
        } else if (e?.state() == NetworkInfo.State.DISCONNECTED) { //无网络
            // Any earlier timer is disposed first, so repeated disconnect events restart the
            // 60-second wait instead of stacking timers.
            if (manager.systemSessionTimer != null) {
                manager.systemSessionTimer!!.dispose()
            }
            // The interval emits first after 60 seconds and then every 60 seconds until disposed,
            // with each tick delivered on the main thread.
            manager.systemSessionTimer = Observable.interval(60, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(NetworkDisconnectConsumer(this))
        }
    }

    init {
        this.manager = manager
    }
}
