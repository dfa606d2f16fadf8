/*
 * Names HttpResponse with its payload type fixed to LaunchPageListData.
 */
package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class LaunchPageListResponse : HttpResponse<LaunchPageListData>()
