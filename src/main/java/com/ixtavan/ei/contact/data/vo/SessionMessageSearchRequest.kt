/*
 * Gson request body for searching messages within one session; lastTime and lastMessageId carry
 * the end of the previous page, matching fields that SessionRecord returns.
 */
package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

data class SessionMessageSearchRequest(
    @SerializedName("queryWord")
    val queryWord: String = "",// 搜索框输入的值
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("searchType")
    val searchType: Int = 1,
    @SerializedName("sessionType")
    val sessionType: Int = 1,
    @SerializedName("size")
    val size: Int = 0,// 条数
    @SerializedName("lastTime")
    val lastTime: Long = 0,// 上次查询最后的消息时间
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",// 上次查询最后的消息id
    @SerializedName("range")
    val range: Int = 4

)
