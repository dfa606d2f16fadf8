/*
 * Response type of the click call, with an untyped payload.
 */
package com.netease.nim.demo.session.extension.reactive

import com.ixtavan.ei.common.http.HttpResponse

class ClickResponse : HttpResponse<Any>()
