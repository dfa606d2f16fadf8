/*
 * Concrete HttpResponse with a Boolean payload, giving the JSON parser a concrete type whose
 * generic argument it can read.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class SaveSignatureResponse : HttpResponse<Boolean>()
