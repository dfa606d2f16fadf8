/*
 * Fixes HttpResponse's payload type to GetLaunchPageData.
 */
package com.ixtavan.ei.common.user

import com.ixtavan.ei.common.http.HttpResponse

class GetLaunchPageResponse : HttpResponse<GetLaunchPageData>()
