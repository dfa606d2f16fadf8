/*
 * Concrete HttpResponse subclass whose payload is a RedPacketGrabResult.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class RedPacketGrabResponse : HttpResponse<RedPacketGrabResult>()
