/*
 * Screen helpers that read display metrics from the application resources on each call, so values
 * follow the current configuration; brightness works on a window's layout attributes.
 */
package com.ixtavan.ei.library.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import com.ixtavan.ei.library.config.AppConfig

/** Screen size, density and brightness. */
object ScreenUtil {

    private val metrics get() = AppConfig.application.resources.displayMetrics

    @JvmStatic
    val density: Float get() = metrics.density

    @JvmStatic
    val screenWidth: Int get() = metrics.widthPixels

    @JvmStatic
    val screenHeight: Int get() = metrics.heightPixels

    @JvmStatic
    val screenMin: Int get() = Math.min(screenWidth, screenHeight)

    @JvmStatic
    fun getDisplayWidth(): Int = screenWidth

    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
     */
    @JvmStatic
    fun dip2px(dipValue: Float): Int = (dipValue * density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(dipValue: Int): Int = dip2px(dipValue.toFloat())

    /**
     * 100 px at density 3 is 33.3, which gives 33 dp.
     */
    @JvmStatic
    fun px2dip(pxValue: Float): Int = (pxValue / density + 0.5f).toInt()

    @JvmStatic
    fun px2dip(pxValue: Int): Int = px2dip(pxValue.toFloat())

    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** The window brightness (0-255); the system brightness when the window follows it. */
    @JvmStatic
    fun getLight(activity: Activity): Float {
        // A negative window brightness means the window follows the system; otherwise the 0-1
        // value is scaled, so 0.5 gives 127.5. The method returns -1 when the system value cannot
        // be read.
        val b = activity.window.attributes.screenBrightness
        if (b >= 0) return b * 255f
        return try {
            Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS).toFloat()
        } catch (e: Exception) {
            -1f
        }
    }

    /** Sets the window brightness (0-255); a negative value follows the system again. */
    @JvmStatic
    fun setLight(activity: Activity, brightness: Float) {
        val lp = activity.window.attributes
        // 128 becomes about 0.5; any negative input stores -1.
        lp.screenBrightness = if (brightness < 0) -1f else brightness / 255f
        activity.window.attributes = lp
    }
}
