/*
 * Gson request body carrying a single robot's imCode.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

data class GetRobotInfoRequest(
        @SerializedName("imCode")
        val imCode: String,
)
