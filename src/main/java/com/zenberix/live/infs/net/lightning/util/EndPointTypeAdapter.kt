/*
 * Maps EndPoint to and from a bare JSON string holding its value, for the shared Gson instance in
 * GsonUtil. Unknown or absent input collapses to EndPoint.UNKNOWN in both directions.
 */
package com.zenberix.live.infs.net.lightning.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenberix.live.infs.net.lightning.model.EndPoint
import java.lang.reflect.Type

internal class EndPointTypeAdapter : JsonSerializer<EndPoint>, JsonDeserializer<EndPoint> {
    override fun serialize(
        src: EndPoint?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null EndPoint is written as UNKNOWN's value, never as JSON null.
        val point = src?.value ?: EndPoint.UNKNOWN.value
        return JsonPrimitive(point)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): EndPoint {
        val tag = json?.asString
        // Scans every constant in turn; a null tag, or one matching no value, falls through to
        // UNKNOWN.
        for (e in EndPoint.values()) {
            if (e.value == tag) {
                return e
            }
        }
        return EndPoint.UNKNOWN
    }
}
