/*
 * Concrete HttpResponse subclass whose payload is a RedPacketCreateBean.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class RedPacketCreateResponse : HttpResponse<RedPacketCreateBean>()
