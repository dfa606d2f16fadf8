/*
 * Holds one Gson instance that every conversion here goes through, so EndPoint and ResourcePath
 * always get their custom string forms. The instance is built once, when the object is first used.
 */
package com.zenberix.live.infs.net.lightning.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.ResourcePath
import java.lang.reflect.Type

object GsonUtil {
    private val gson: Gson

    init {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(EndPoint::class.java, EndPointTypeAdapter())
        gsonBuilder.registerTypeAdapter(ResourcePath::class.java, ResourcePathSerializer())
        gson = gsonBuilder.disableHtmlEscaping().create()
    }

    fun <T> fromJson(src: String, clazz: Class<T>): T = gson.fromJson(src, clazz)

    fun <T> fromJsonObject(src: JsonElement, clazz: Class<T>): T = gson.fromJson(src, clazz)

    /**
     * The Type overloads serve generic targets such as lists, where a Class would lose the element
     * type.
     */
    fun <T> fromJson(src: String, type: Type): T = gson.fromJson(src, type)

    fun <T> fromJsonObject(src: JsonElement, type: Type): T = gson.fromJson(src, type)

    fun toJson(src: Any?):String = gson.toJson(src)
}
