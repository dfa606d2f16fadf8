package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

/** 创建/编辑会议 envelope. */
class MeetingModelResponse : HttpResponse<MeetingModel>()
