package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

/** 编辑普通会议: the meeting's id, then the fields of [CreateCommonMeetingRequest]. */
class EditCommonMeetingRequest(
    @SerializedName("id") val id: String?,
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
