package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 红包发送状态检查
 */

class RedPacketCheckStatusResponse : HttpResponse<RedPacketCheckStatusBean>()
