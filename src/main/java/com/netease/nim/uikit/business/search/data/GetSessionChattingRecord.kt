/*
 * Gson-mapped result of a session chat-record query, with a count, lastTime and lastMessageId
 * matching request fields, and the message results.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class GetSessionChattingRecord(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("sessionMessageResultDtos")
    val sessionMessageResult: List<SessionMessageResult> = arrayListOf()
)
