/*
 * Bound service that lazily builds a single MessageManagerImpl and returns it as the binder to
 * every client. The lambda passed to the manager lets it stop the service itself. Start commands
 * are reported to VdsAgent before the default handling runs, and the other lifecycle overrides
 * only call through to the superclass.
 */
package com.zenberix.live.videomeeting.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.live.videomeeting.messagemanager.MessageManagerImpl

class VideoMeetingService: Service() {

    private var messageManagerImpl: MessageManagerImpl? = null

    override fun onBind(intent: Intent): IBinder {

        // Later binds reuse the manager created by the first one.
        if(messageManagerImpl == null) {
            messageManagerImpl = MessageManagerImpl(application) {
                 stopSelf()
            }
        }

        // The branch above guarantees the field is non-null here.
        return messageManagerImpl!!
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId)
        return super.onStartCommand(intent, flags, startId)
    }

}
