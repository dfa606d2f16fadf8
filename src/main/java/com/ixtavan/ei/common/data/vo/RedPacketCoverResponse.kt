/*
 * Gives HttpResponse a concrete subclass whose cover payload type stays readable at runtime.
 */
package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class RedPacketCoverResponse : HttpResponse<RedPacketCoverData>()
