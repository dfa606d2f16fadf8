package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

/** 签到二维码 envelope: data is the text the code carries. */
class GetMeetingQRCodeResponse : HttpResponse<String>()
