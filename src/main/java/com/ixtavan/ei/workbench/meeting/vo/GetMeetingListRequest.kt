/*
 * Gson-serialized meeting list query with status codes, a page model, an auth token, a keyword and
 * a begin/end time range.
 */
package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

class GetMeetingListRequest(
    @SerializedName("status")
    val status: IntArray,
    @SerializedName("pageDto")
    val pageDto: MeetingPageRequestModel,
    @SerializedName("authToken")
    val authToken:String,
    @SerializedName("keyword")
    val keyword:String,
    @SerializedName("beginTime")
    val beginTime:Number,
    @SerializedName("endTime")
    val endTime:Number
)
