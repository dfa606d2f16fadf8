/*
 * Starts Umeng analytics in two steps, gated on the Hubble SDK's user-data consent flag. preInit
 * always calls UMConfigure.preInit and goes on into init only when that flag reads true; otherwise
 * init is left for a later call. init finishes setup with the key that appKey returns and signs
 * the current user's display number into the analytics profile.
 */
package com.ixtavan.ei.common.manager

import android.app.Application
import android.util.Log
import com.ixtavan.ei.common.user.AuthManager
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object Umeng {

    private const val testKey = "YOUR_UMENG_TEST_APP_KEY"
    private const val prodKey = "YOUR_UMENG_PROD_APP_KEY"
    private const val channel = "official"

    private val appKey: String
        get() = prodKey

    fun preInit(app: Application) {
        var enableCollectUserData = false
        UMConfigure.setLogEnabled(false)
        try {
            // Reads the Hubble SDK's private user-data consent flag
            val field = HubbleStatisticsSDK::class.java.getDeclaredField("enableCollectUserData")
            field.isAccessible = true
            // get(null) reads the flag as a static field. A missing field or a non-Boolean value
            // throws, the exception is caught and the flag stays false, so only preInit runs.
            val accessible = field.get(null)
            enableCollectUserData = accessible as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d("Umeng", "preInit: $enableCollectUserData")
        if (enableCollectUserData) {
            UMConfigure.preInit(app, appKey, channel)
            init(app)
        } else {
            UMConfigure.preInit(app, appKey, channel)
        }
    }

    fun init(app: Application) {
        UMConfigure.init(app, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        Log.d("Umeng", "init: $appKey")
        val user = AuthManager.getInstance().currentUserInfo
        val phone = user.displayNumber
        if (phone.isNotEmpty()) MobclickAgent.onProfileSignIn(phone)
    }
}
