package com.baijiahulian.live.ui.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads of the room's JSON payloads.
 */
public class JsonUtils {
    /**
     * True when the object has no such key, or its value is null or an empty string.
     */
    public static boolean isKeyEmpty(JsonObject object, String key) {
        if (object == null || !object.has(key)) return true;
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) return true;
        return element.isJsonPrimitive() && element.getAsString().isEmpty();
    }
}
