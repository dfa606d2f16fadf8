/*
 * Gson-serialized body asking for a team's session members that match a query word.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

class GetSessionMemberRequest(
    @SerializedName("queryWord")
    val queryWord: String = "",
    @SerializedName("teamImId")
    val teamImId: String = ""
)
