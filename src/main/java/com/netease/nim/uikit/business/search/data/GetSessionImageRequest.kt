/*
 * Gson-serialized body for a session's image query, with the same size, lastTime, lastMessageId,
 * time-range and display-number fields as the chat-record request, but without query word or
 * search type.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

class GetSessionImageRequest(
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("size")
    val size: String = "",
    @SerializedName("lastTime")
    val lastTime: Long = 0L,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("startTime")
    val startTime: Number = 0,
    @SerializedName("endTime")
    val endTime: Number = 0,
    @SerializedName("displayNumbers")
    val displayNumbers: List<String> = arrayListOf()
)
