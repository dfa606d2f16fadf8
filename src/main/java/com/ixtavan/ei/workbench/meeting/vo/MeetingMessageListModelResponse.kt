package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

/** 会议列表 envelope. */
class MeetingMessageListModelResponse : HttpResponse<MeetingMessageListModel>()
