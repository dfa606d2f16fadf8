/*
 * Reports an event to the Hubble SDK as a click-type event. It copies the optional map into a new
 * HashMap, which stays empty when the map is null, and sends it with the application held in
 * AppConfig.
 */
package com.ixtavan.ei.common.analytics.providers

import com.ixtavan.ei.library.config.AppConfig
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType

class HubbleProvider : IAnalyticsProvider {
    override fun sendEvent(eventId: String, map: Map<String, String>?) {
        val data: HashMap<String, String> = HashMap()
        map?.entries?.forEach {
            data[it.key] = it.value
        }
        HubbleStatisticsSDK.onEvent(
            AppConfig.application,
            EventType.CLICK.type,
            eventId,
            "",
            data //携带的参数
        )
    }
}
