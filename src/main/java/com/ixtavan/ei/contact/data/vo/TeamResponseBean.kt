package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName
import com.ixtavan.ei.common.search.Team

/**
 * The current user's teams: those they own or manage, and those they joined.
 */
class TeamResponseBean(
    @SerializedName("manageTeamList") val manageTeamList: List<Team> = emptyList(),
    @SerializedName("joinTeamList") val joinTeamList: List<Team> = emptyList()
)
