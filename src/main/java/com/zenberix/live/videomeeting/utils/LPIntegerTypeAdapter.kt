/*
 * Reads a Gson element as an Int leniently: numbers pass straight through, and input that cannot
 * be read as a number yields 0 instead of failing.
 */
package com.zenberix.live.videomeeting.utils

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class LPIntegerTypeAdapter : JsonDeserializer<Int> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int {
        try {
            return json.asInt
        } catch (e: Exception) {
            // not a number, fall back to parsing the string value
        }

        // Reached only when asInt throws. An empty string, which asInt rejects, gives 0 here; text
        // that parseInt also rejects falls through to the final 0.
        try {
            val value = json.asString
            return if (!TextUtils.isEmpty(value)) {
                Integer.parseInt(value)
            } else {
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
