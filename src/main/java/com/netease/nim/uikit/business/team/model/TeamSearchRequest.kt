/*
 * Member search body for TeamSearchApi; keyWord is sent as queryWord, and JvmField exposes both
 * fields directly to Java.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

class TeamSearchRequest(
    @JvmField
    @SerializedName("queryWord")
    val keyWord: String,
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String
)
