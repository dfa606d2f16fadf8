/*
 * Binds the generic HttpResponse envelope to ApproveInfo as its data type.
 */
package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class ApproveInfoResponse: HttpResponse<ApproveInfo>()
