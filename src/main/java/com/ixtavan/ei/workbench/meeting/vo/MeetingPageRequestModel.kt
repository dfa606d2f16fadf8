package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

/**
 * 分页: the page (from 1) and its size of the meeting list request.
 */
class MeetingPageRequestModel {
    @SerializedName("pageNum")
    var pageNum: Int = 1
    @SerializedName("pageSize")
    var pageSize: Int = 20
}
