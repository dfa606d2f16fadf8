/*
 * Writes a ResourcePath as a single JSON string built from its canonical form; GsonUtil registers
 * it.
 */
package com.zenberix.live.infs.net.lightning.util

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import java.lang.reflect.Type

internal class ResourcePathSerializer : JsonSerializer<ResourcePath?> {
    override fun serialize(src: ResourcePath?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return if (src != null) {
            JsonPrimitive(src.canonicalString())
        } else {
            // If invoked with null, emits a fixed placeholder string rather than JSON null.
            JsonPrimitive("ResourcePath serialize error")
        }
    }
}
