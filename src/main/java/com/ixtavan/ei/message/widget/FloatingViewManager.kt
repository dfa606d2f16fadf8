package com.ixtavan.ei.message.widget

import android.app.ActivityManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ixtavan.ei.library.config.AppConfig

/**
 * The small window that stands for a call going on in the background: shown over other apps when
 * the call screen leaves while the call is alive (with the overlay permission; without it the call
 * shows a notification instead), hidden when the call screen is back. A tap brings the call's task
 * to the front. [getPivotLocation] is its centre, where the call screen shrinks to and grows from.
 */
object FloatingViewManager {

    interface NotifyNotificationInterface {
        fun showNotification()
    }

    private var contentView: View? = null
    private var chatTaskId = -1
    private var clickListener: (() -> Unit)? = null
    private var notifyListener: NotifyNotificationInterface? = null
    private var showing = false
    private val params = WindowManager.LayoutParams()
    private var x = 0
    private var y = 200

    private val windowManager: WindowManager
        get() = AppConfig.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun setChatTaskId(taskId: Int) {
        chatTaskId = taskId
    }

    fun setContentView(view: View) {
        dismiss()
        contentView = view
        view.setOnClickListener {
            clickListener?.invoke() ?: bringChatToFront()
        }
    }

    fun setOnclickListener(listener: () -> Unit) {
        clickListener = listener
    }

    fun setNotifyNotificationListener(listener: NotifyNotificationInterface) {
        notifyListener = listener
    }

    fun overlayDisplayPermissionGranted(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppConfig.application)
    }

    /** The centre of the floating window on the screen. */
    fun getPivotLocation(): IntArray {
        val view = contentView
        val w = view?.width ?: 0
        val h = view?.height ?: 0
        val screenWidth = AppConfig.application.resources.displayMetrics.widthPixels
        return intArrayOf(screenWidth - x - w / 2, y + h / 2)
    }

    /** The call went to the background ([alive]) or ended. */
    fun setChatAlive(alive: Boolean) {
        if (!alive) {
            dismiss()
            return
        }
        if (overlayDisplayPermissionGranted()) {
            show()
        } else {
            notifyListener?.showNotification()
        }
    }

    private fun show() {
        val view = contentView ?: return
        if (showing) return
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        params.format = PixelFormat.RGBA_8888
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        params.gravity = Gravity.TOP or Gravity.END
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.x = x
        params.y = y
        try {
            windowManager.addView(view, params)
            showing = true
        } catch (e: Exception) {
            notifyListener?.showNotification()
        }
    }

    fun dismiss() {
        val view = contentView ?: return
        if (!showing) return
        try {
            windowManager.removeViewImmediate(view)
        } catch (e: Exception) {
        }
        showing = false
    }

    /** The call ended: forgets its window and listeners. */
    fun release() {
        dismiss()
        contentView = null
        clickListener = null
        notifyListener = null
        chatTaskId = -1
    }

    private fun bringChatToFront() {
        if (chatTaskId < 0) return
        val am = AppConfig.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.moveTaskToFront(chatTaskId, 0)
    }
}
