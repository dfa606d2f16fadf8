/*
 * Top-level helpers for toasts, dp-to-pixel sizes and a click guard; toasts go through
 * CustomResultToast with an exclamation icon, and sizes use the application's display density.
 */
package com.ixtavan.ei.library.utils

import android.os.SystemClock
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixtavan.ei.library.R
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.widget.CustomResultToast

/** Toasts, sizes and click guards used all over the app. */

private const val FAST_CLICK_INTERVAL = 500L
private var lastClickTime = 0L

@JvmOverloads
fun showImageToast(text: String?, imageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
    CustomResultToast.show(text, imageRes, duration)
}

@JvmOverloads
fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (text.isNullOrEmpty()) return
    showImageToast(text, R.drawable.library_icon_exclamatory_mark, duration)
}

fun showToast(@StringRes resId: Int) {
    showToast(AppConfig.application.getString(resId))
}

/**
 * The JVM name keeps these extensions apart from the top-level showToast overloads that share
 * their signature.
 */
@JvmName("showToastOf")
fun String?.showToast() = showToast(this)

@JvmName("showToastOf")
fun Int.showToast() = showToast(this)

fun dp2px(dp: Float): Int = (dp * AppConfig.application.resources.displayMetrics.density + 0.5f).toInt()

fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

@JvmName("dp2pxOf")
fun Float.dp2px(): Int = dp2px(this)

@JvmName("dp2pxOf")
fun Int.dp2px(): Int = dp2px(this.toFloat())

/** True when called again within 500 ms of the last call that returned false. */
fun isFastClick(): Boolean {
    // One timestamp is shared by all callers, so a tap anywhere counts. Calls at 1000, 1300 and
    // 1600 ms return false, true, false: 1300 is not recorded, and 1600 is 600 ms after 1000.
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime < FAST_CLICK_INTERVAL) return true
    lastClickTime = now
    return false
}
