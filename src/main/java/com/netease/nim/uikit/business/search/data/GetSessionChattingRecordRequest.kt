/*
 * Gson-serialized body for searching a session's chat records by query word and search type, with
 * size, time bounds and display numbers.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

class GetSessionChattingRecordRequest(
    @SerializedName("queryWord")
    val queryWord: String = "",
    @SerializedName("searchType")
    val searchType: String = "",
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("lastTime")
    val lastTime: Long = 0L,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("size")
    val size: String = "",
    @SerializedName("startTime")
    val startTime: Number = 0,
    @SerializedName("endTime")
    val endTime: Number = 0,
    @SerializedName("displayNumbers")
    val displayNumbers: List<String> = arrayListOf()
)
