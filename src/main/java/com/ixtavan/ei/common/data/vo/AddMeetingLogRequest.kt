/*
 * Gson request body carrying an id and an auth token as strings.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class AddMeetingLogRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("authToken")
    val authToken: String
)
