/*
 * Contract for each analytics backend; the map is nullable, for events without parameters.
 */
package com.ixtavan.ei.common.analytics.providers

interface IAnalyticsProvider {
    fun sendEvent(eventId: String, map: Map<String, String>?)
}
