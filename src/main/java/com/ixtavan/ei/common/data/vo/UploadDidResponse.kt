/*
 * HttpResponse subclass whose payload is parsed as a plain String.
 */
package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class UploadDidResponse : HttpResponse<String>()
