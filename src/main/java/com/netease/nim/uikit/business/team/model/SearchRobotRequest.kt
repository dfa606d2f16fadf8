/*
 * Gson request body whose searchWord is sent under the same key.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

data class SearchRobotRequest(
        @SerializedName("searchWord")
        val searchWord: String
)
