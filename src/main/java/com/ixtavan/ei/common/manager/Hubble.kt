/*
 * Sets up the Hubble statistics SDK with app and user identity, then reports click events through
 * it. init fills an AppInfo with fixed channel, role and type values, the caller's version, the
 * device id and the signed-in user's display number, and chooses SDK logging from the environment
 * flag. avcallEvent later sends events using AppConfig.application as its context.
 */
package com.ixtavan.ei.common.manager

import android.annotation.SuppressLint
import android.app.Application
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.DeviceIdManager
import com.ixtavan.ei.library.config.AppConfig
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.AppInfo
import com.valravia.hubble.sdk.model.DevicePlatform
import com.valravia.hubble.sdk.model.EventType
import com.valravia.hubble.sdk.model.LogLevel
import com.valravia.hubble.sdk.model.ReportMode

object Hubble {

    @SuppressLint("ApplySharedPref")
    fun init(app: Application, version: String, environment: Boolean) {
        val appInfo = AppInfo().apply {
            channel = "ixtavan"
            userRole = "staff"
            this.version = version
            devicePlatform = DevicePlatform.AndroidPhone
            type = "yy-lingxi"
            this.environment = if (environment) 1 else 0
            deviceId = DeviceIdManager.getInstance().deviceId
            val user = AuthManager.getInstance().currentUserInfo
            val phone = user.displayNumber
            // An empty display number leaves userId unset instead of sending a blank id.
            if (phone.isNotEmpty()) userId = phone
        }
        HubbleStatisticsSDK.setDebug(if (environment) LogLevel.debug else LogLevel.off)
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime)
    }

    fun avcallEvent(eventId: String, source: String) {
        val map: HashMap<String, String> = HashMap()
        // Each event carries a single attribute, lingxi_source, and passes an empty string as the
        // argument after the event id.
        map["lingxi_source"] = source
        HubbleStatisticsSDK.onEvent(AppConfig.application, EventType.CLICK.type, eventId,
            "", map)
    }

}
