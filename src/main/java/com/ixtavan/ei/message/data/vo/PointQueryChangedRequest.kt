/*
 * Request body pairing a team id with the Long updateTime from the last fetch.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class PointQueryChangedRequest(
        @SerializedName("teamImId") val teamImId: String,
        @SerializedName("updateTime") val updateTime: Long //上次拉取点赞列表的时间
)
