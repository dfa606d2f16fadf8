/*
 * Repository contract whose single call turns a CustomServiceRequest into an Observable that emits
 * a String.
 */
package com.ixtavan.ei.workbench.meeting.repo

import com.ixtavan.ei.workbench.meeting.vo.CustomServiceRequest
import io.reactivex.Observable

interface ICustomServiceApiRepository {
    fun startAppRequest(request: CustomServiceRequest): Observable<String>
}
