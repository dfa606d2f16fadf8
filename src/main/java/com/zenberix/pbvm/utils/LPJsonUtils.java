/*
 * Static JSON helpers built on one shared Gson instance, configured once in the static block with
 * HTML escaping turned off so characters such as < and & stay literal in the output. Objects are
 * serialised to strings, and toJsonObject(Object) reparses that string into a tree.
 */
package com.zenberix.pbvm.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class LPJsonUtils {
    private static final String TAG = LPJsonUtils.class.getSimpleName();
    public static final JsonParser jsonParser = new JsonParser();
    public static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> clazz) {
        return gson.fromJson(jsonObject, clazz);
    }

    /**
     * Returns null when either argument is null; malformed JSON is logged together with the
     * offending text and then rethrown to the caller.
     */
    public static <T> T parseString(String json, Type type) {
        if(json != null && type != null) {
            try {
                return gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "catch exception when format json str:" + json);
                throw e;
            }
        } else {
            return null;
        }
    }

    public static JsonObject toJsonObject(Object object) {
        return jsonParser.parse(toString(object)).getAsJsonObject();
    }

    public static String toString(Object object) {
        return object == null?"":gson.toJson(object);
    }

    public static JsonObject toJsonObject(String json) {
        // Throws if the parsed root is not a JSON object, for example an array or a bare
        // primitive.
        return jsonParser.parse(json).getAsJsonObject();
    }

    public static <T> T parseString(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

}
