/*
 * Sends an event to GrowingIO. It copies the optional map into a JSONObject, which stays empty for
 * null, and tracks it under the event id prefixed with "L", so "share" becomes "Lshare".
 */
package com.ixtavan.ei.common.analytics.providers

import com.growingio.android.sdk.collection.AbstractGrowingIO
import org.json.JSONObject

class GrowingIoProvider : IAnalyticsProvider {
    override fun sendEvent(eventId: String, map: Map<String, String>?) {
        val jsonObject = JSONObject()
        map?.entries?.forEach {
            jsonObject.put(it.key, it.value)
        }
        AbstractGrowingIO.getInstance().track("L$eventId", jsonObject)
    }
}
