/*
 * Typed HttpResponse whose payload is a MultiPush flag object.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class MultiPushConfigResponse : HttpResponse<MultiPush>()
