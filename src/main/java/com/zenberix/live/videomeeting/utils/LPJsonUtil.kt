/*
 * Wraps one shared Gson instance that reads primitive ints through LPIntegerTypeAdapter, so empty
 * or unparsable int fields become 0. It offers JSON-to-map conversion and thin typed overloads for
 * parsing strings or parsed elements.
 */
package com.zenberix.live.videomeeting.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object LPJsonUtil {

    private val gson: Gson = GsonBuilder().apply {
        registerTypeAdapter(Int::class.javaPrimitiveType!!, LPIntegerTypeAdapter())
    }.create()


    fun jsonToMap(jsonObject: JsonObject): Map<String, Any> {
        return try {
            // Round-trips the object through its string form. With Gson's defaults, numbers in the
            // map come back as Double, and any parse error yields an empty map.
            gson.fromJson<Map<String, Any>>(jsonObject.toString(), object : TypeToken<Map<String, Any>>() {
            }.type)
        } catch (e: Exception) {
            e.printStackTrace()
            mapOf()
        }
    }

    /**
     * Returns the object serialized in a JSON String
     *
     * @param o of type Any
     * @return a String object containing the JSON of the serialized Object
     */
    fun  toJson(o: Any?): String = gson.toJson(o)

    /**
     * Unlike jsonToMap, these overloads let Gson's exceptions reach the caller.
     */
    fun <T> fromJson(src: String, clazz: Class<T>): T {
        return gson.fromJson(src, clazz)
    }

    fun <T> fromJson(src: String, type: Type): T {
        return gson.fromJson(src, type)
    }

    fun <T> fromJsonObject(src: JsonElement, type: Type): T {
        return gson.fromJson(src, type)
    }

    fun <T> fromJsonObject(jsonObject: JsonObject, classOfT: Class<T>): T {
        return gson.fromJson(jsonObject, classOfT)
    }

    fun <T> fromJsonObject(src: JsonElement, clazz: Class<T>): T {
        return gson.fromJson(src, clazz)
    }

}
