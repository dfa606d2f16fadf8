package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
/**
 * 每个时间范围
 * @property timeRange String
 * @property chattingImageList List<ChattingMedia>
 * @constructor
 */
data class SessionMediaResult(
    @SerializedName("timeRange")
    val timeRange: String,
    @SerializedName("chattingImageList")
    val chattingImageList: MutableList<ChattingMedia>
)
