/*
 * Gson-serialized request body naming a meeting id with an auth token.
 */
package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

class GetMeetingMessageRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("authToken")
    val authToken:String
)
