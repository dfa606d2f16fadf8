/*
 * Fixes HttpResponse's type parameter to String as a concrete, non-generic subclass.
 */
package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

class CustomServiceResponse : HttpResponse<String>()
