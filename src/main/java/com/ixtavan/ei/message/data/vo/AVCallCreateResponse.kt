/*
 * HTTP response whose payload Gson reads as a SendResult.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class AVCallCreateResponse : HttpResponse<SendResult>()
