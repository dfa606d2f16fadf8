/*
 * Configures the statistics SDK at startup and later attaches identities to it. init updates a
 * stored preference flag, fills an AppInfo from the caller's version and environment switch, sets
 * SDK logging, and starts real-time reporting. setInfo reads the user and device ids at the moment
 * it runs.
 */
package com.ixtavan.ei.common.statistics

import android.app.Application
import android.content.Context
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.DeviceIdManager
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.AppInfo
import com.valravia.hubble.sdk.model.DevicePlatform
import com.valravia.hubble.sdk.model.LogLevel
import com.valravia.hubble.sdk.model.ReportMode

object Hubble {

    private const val OAID_SP = "sp_oaid"
    private const val SUPPORT_OAID = "key_support_oaid"
    fun init(app:Application, version: String,env: Boolean){
        val prefs = app.getSharedPreferences(OAID_SP, Context.MODE_PRIVATE)
        // A missing key counts as true, so the first init on a fresh install writes false; commit
        // writes synchronously before the SDK starts.
        val support = prefs.getBoolean(SUPPORT_OAID, true)
        if (support) {
            prefs.edit().putBoolean(SUPPORT_OAID, false).commit()
        }
        val appInfo = AppInfo()
        appInfo.channel = "ixtavan"
        appInfo.userRole = "staff"
        appInfo.version = version
        appInfo.devicePlatform = DevicePlatform.AndroidPhone
        appInfo.type = "yy-lingxi"
        // env true gives environment 1 with debug SDK logs; false gives 0 with logging off.
        appInfo.environment = if (env) 1 else 0
        HubbleStatisticsSDK.setDebug(if (env) LogLevel.debug else LogLevel.off)
        HubbleStatisticsSDK.initSDK(
            app, appInfo,
            ReportMode.realTime

        )
        HubbleStatisticsSDK.setEnableCollectUserData(true)
    }

    fun setInfo(){
        // Ids are read only when this runs, so a later login or device id change needs another
        // call.
        HubbleStatisticsSDK.setUserId(AuthManager.getInstance().currentUserInfo.displayNumber)
        HubbleStatisticsSDK.setDeviceId(DeviceIdManager.getInstance().deviceId)
    }
}
