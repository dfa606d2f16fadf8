package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

/**
 * 创建普通会议: begin time in ms, duration code (HourType ordinal + 1), originator and speaker
 * (name and shown name), subject, participants as JSON, meeting type, sign-in on/off and its times.
 */
class CreateCommonMeetingRequest(
    @SerializedName("beginTime") val beginTime: String,
    @SerializedName("hours") val hours: Int,
    @SerializedName("originator") val originator: String?,
    @SerializedName("originatorName") val originatorName: String?,
    @SerializedName("speakerName") val speakerName: String?,
    @SerializedName("speakerDisplayName") val speakerDisplayName: String?,
    @SerializedName("subject") val subject: String,
    @SerializedName("attendList") val attendList: String,
    @SerializedName("meetingType") val meetingType: Int,
    @SerializedName("needSignature") val needSignature: Int,
    @SerializedName("baseSignatureInfo") val baseSignatureInfo: Map<String, Long>,
    @SerializedName("remark") val remark: String,
    @SerializedName("authToken") val authToken: String
)
