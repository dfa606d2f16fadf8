/*
 * Request body pairing a team's IM id with its number visibility flag.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class TeamNumberVisibleRequest(
    @JvmField @SerializedName("teamImId") val teamImId: String,
    @JvmField @SerializedName("teamNumberVisible") val teamNumberVisible: Boolean
)
