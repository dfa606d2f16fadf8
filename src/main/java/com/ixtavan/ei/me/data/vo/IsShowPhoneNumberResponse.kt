/*
 * Concrete subclass that pins HttpResponse's payload to IsShowPhoneNumberBean, keeping the type
 * argument visible at runtime.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class IsShowPhoneNumberResponse: HttpResponse<IsShowPhoneNumberBean>()
