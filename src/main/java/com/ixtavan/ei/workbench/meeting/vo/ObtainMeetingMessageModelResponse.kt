package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

/** 会议详情 envelope. */
class ObtainMeetingMessageModelResponse : HttpResponse<ObtainMeetingMessageModel>()
