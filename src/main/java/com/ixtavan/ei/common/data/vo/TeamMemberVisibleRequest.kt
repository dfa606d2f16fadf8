/*
 * Request body pairing a team's IM id with its member visibility flag.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class TeamMemberVisibleRequest(
    @JvmField @SerializedName("teamImId") val teamImId: String,
    @JvmField @SerializedName("teamMemberVisible") val teamMemberVisible: Boolean
)
