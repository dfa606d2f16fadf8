package com.netease.nim.demo.session.extension

import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.demo.session.extension.reactive.ReactiveCard

import e.a.b.a_2
import e.a.b.e_2

/**
 * 互动卡片
 */
class ReactiveCardAttachment : CustomAttachment(48) {

    var reactiveCard: ReactiveCard? = null
        private set

    val content: String get() = reactiveCard?.title?.text ?: ""

    override fun packData(): e_2? {
        val data = a_2.u(reactiveCard)
        // Null whenever the serialized card is not an e_2.
        return if (data is e_2) data else null
    }

    override fun parseData(data: e_2) {
        // Logs only while no card has been parsed yet.
        reactiveCard ?: Blog.d("ReactiveCardManager", "$data,$this")
        reactiveCard = a_2.C(data, ReactiveCard::class.java)
    }

}
