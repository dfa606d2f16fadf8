package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 查询聊天记录响应体
 */
class SessionMessageSearchResponse : HttpResponse<SessionRecord>()
