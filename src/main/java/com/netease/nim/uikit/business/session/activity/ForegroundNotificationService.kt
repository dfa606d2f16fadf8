/*
 * Keeps a foreground service alive with an ongoing notification that opens AudioVideoCallActivity
 * when tapped. onCreate first makes sure the notification channel exists. Each onStartCommand then
 * builds the notification from the title and content extras and promotes the service with it.
 * onDestroy leaves foreground state only if isStartForeground shows startForeground has run.
 */
package com.netease.nim.uikit.business.session.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.MessageConstants

/**
 * 前台服务，显示指向音视频通话界面的常驻通知
 */
class ForegroundNotificationService : Service() {

    /**
     * Becomes true after the first startForeground call and is never reset; it only guards
     * stopForeground in onDestroy.
     */
    private var isStartForeground = false

    companion object {
        private const val TAG = "ForegroundNotificationService"
        private const val NOTIFICATION_ID = 0x10
    }

    /**
     * Returning null means clients can start this service but cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Blog.v(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Blog.d(TAG, "onCreate")
        // The channel must exist before startForeground on API 26 and up, and onCreate runs before
        // the first onStartCommand.
        registerNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        Blog.d(TAG, "onDestroy")

        try {
            if (isStartForeground) {
                // Passing true also removes the notification.
                stopForeground(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Blog.d(TAG, "onStartCommand")

        // A null intent or a missing extra falls back to an empty string, so a notification is
        // still posted.
        val notificationContent = intent?.getStringExtra("extra_notification_content") ?: ""
        val notificationTitle = intent?.getStringExtra("extra_notification_title") ?: ""
        createNotification(notificationTitle, notificationContent)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Blog.v(TAG, "onUnbind")
        return super.onUnbind(intent)
    }


    private fun createNotification(notificationTitle: String, notificationContent: String) {
        Blog.d(TAG, "notificationTitle:$notificationTitle notificationContent:$notificationContent")

        // This channel id must match the one registered in registerNotificationChannel.
        val builder = NotificationCompat.Builder(this, "pre84")

        val intent = Intent(this, AudioVideoCallActivity::class.java)

        // With FLAG_UPDATE_CURRENT and request code 1, every call reuses one PendingIntent and
        // refreshes its contents.
        val pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        builder.setSmallIcon(R.mipmap.common_ic_launcher)
            .setContentTitle(notificationTitle)
            .setContentText(notificationContent)
            .setOngoing(true)
            .setPriority(0)
            .setDefaults(2)
            .setChannelId("pre84")
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)

        // Repeated start commands reuse NOTIFICATION_ID, so the shown notification is replaced,
        // not duplicated.
        startForeground(NOTIFICATION_ID, builder.build())
        isStartForeground = true
    }

    private fun registerNotificationChannel() {
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creates the channel only when it is absent, so repeated service creation does not
            // register it again.
            notificationManager.getNotificationChannel("pre84")
                ?: notificationManager.createNotificationChannel(NotificationChannel(
                    "pre84",
                    MessageConstants.PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                ))
        }
    }
}
