/*
 * Concrete HttpResponse subclass whose payload is a RedPacketDetailData.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class RedPacketDetailResponse : HttpResponse<RedPacketDetailData>()
