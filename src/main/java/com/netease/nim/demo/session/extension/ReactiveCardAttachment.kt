/*
 * Wraps a ReactiveCard as a custom attachment with type code 48, turning it into a fastjson object
 * in packData and back again in parseData.
 */
package com.netease.nim.demo.session.extension

import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.demo.session.extension.reactive.ReactiveCard

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
/**
 * 互动卡片
 */
class ReactiveCardAttachment : CustomAttachment(48) {

    var reactiveCard: ReactiveCard? = null
        private set

    /**
     * Falls back to an empty string when the card, its title or the title text is null.
     */
    val content: String get() = reactiveCard?.title?.text ?: ""

    override fun packData(): JSONObject? {
        val data = JSON.toJSON(reactiveCard)
        // Null whenever the serialized card is not an JSONObject.
        return if (data is JSONObject) data else null
    }

    override fun parseData(data: JSONObject) {
        reactiveCard ?: Blog.d("ReactiveCardManager", "$data,$this")
        reactiveCard = JSON.toJavaObject(data, ReactiveCard::class.java)
    }

}
