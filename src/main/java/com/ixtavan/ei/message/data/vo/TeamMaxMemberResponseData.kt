package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/** How many members a team may have. */
data class TeamMaxMemberResponseData(
    @SerializedName("limitPeopleNumber") val limitPeopleNumber: Int = 0
)
