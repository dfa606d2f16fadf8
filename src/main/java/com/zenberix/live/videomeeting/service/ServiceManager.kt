/*
 * Starts the meeting service by binding VideoMeetingService through the application context and
 * stops it by unbinding the same connection. stopService therefore has to follow a startService
 * that used the same serviceConnection. isRunning checks whether any of up to 40 reported running
 * services has a class name containing the given text.
 */
package com.zenberix.live.videomeeting.service

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

class ServiceManager(val application: Application, val serviceConnection: ServiceConnection) {

    private val TAG = ServiceManager::class.java.simpleName

    private fun isRunning(serviceName: String): Boolean {

        val serviceList =
            (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(40) as ArrayList<ActivityManager.RunningServiceInfo>

        return serviceList.map {
            it.service.className
        }.any {
            it.contains(serviceName)
        }
    }

    fun startService() {

        val intent = Intent(application, VideoMeetingService::class.java)

        // BIND_AUTO_CREATE creates the service if it is not running; the binder from its onBind
        // reaches serviceConnection.
        application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    fun stopService() {
        // Android throws IllegalArgumentException if this connection is not currently bound.
        application.unbindService(serviceConnection)
    }
}
