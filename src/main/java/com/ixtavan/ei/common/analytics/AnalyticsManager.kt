/*
 * Sends each analytics event to the GrowingIO and Hubble providers, in list order. The
 * one-argument overload passes a null map, and @JvmStatic lets Java call both overloads as static
 * methods.
 */
package com.ixtavan.ei.common.analytics

import com.ixtavan.ei.common.analytics.providers.GrowingIoProvider
import com.ixtavan.ei.common.analytics.providers.HubbleProvider
import com.ixtavan.ei.common.analytics.providers.IAnalyticsProvider

object AnalyticsManager {
    val providers: List<IAnalyticsProvider> = listOf(GrowingIoProvider(), HubbleProvider())

    @JvmStatic
    fun sendEvent(event: String) {
        sendEvent(event, null)
    }

    @JvmStatic
    fun sendEvent(event: String, map: Map<String, String>?) {
        // If a provider throws, the providers after it in the list do not receive the event.
        providers.forEach {
            it.sendEvent(event, map)
        }
    }
}
