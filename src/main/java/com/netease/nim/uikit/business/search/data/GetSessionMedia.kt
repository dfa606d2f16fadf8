/*
 * Media query result: lastTime and lastMessageId, which the image request also takes, plus media
 * results read from sessionImageResultDtos.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class GetSessionMedia(
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("sessionImageResultDtos")
    val sessionImageResultDtos: List<SessionMediaResult> = arrayListOf()
)
