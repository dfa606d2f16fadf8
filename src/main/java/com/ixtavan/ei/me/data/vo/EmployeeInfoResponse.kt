/*
 * Binds HttpResponse to EmployeeDetail in a concrete class, so the generic payload type survives
 * erasure for JSON parsing.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class EmployeeInfoResponse : HttpResponse<EmployeeDetail>()
