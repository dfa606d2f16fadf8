/*
 * Response type for addQuickUploadInfo, an HttpResponse whose payload is Any.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.ei.common.http.HttpResponse

class AddFileInfoResponse : HttpResponse<Any>()
