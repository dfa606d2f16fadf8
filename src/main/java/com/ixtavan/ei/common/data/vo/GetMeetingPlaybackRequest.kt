/*
 * Request body with a required id and authToken, sent under those JSON keys.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class GetMeetingPlaybackRequest(
    @SerializedName("id")
    val id: String,

    @SerializedName("authToken")
    val authToken: String
)
