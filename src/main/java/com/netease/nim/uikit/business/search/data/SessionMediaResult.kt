package com.netease.nim.uikit.business.search.data

import com.google.gson.v.c_2

/**
 * 每个时间范围
 * @property timeRange String
 * @property chattingImageList List<ChattingMedia>
 * @constructor
 */
data class SessionMediaResult(
    @c_2("timeRange")
    val timeRange: String,
    @c_2("chattingImageList")
    val chattingImageList: List<ChattingMedia>
)
