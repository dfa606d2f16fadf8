/*
 * HttpResponse wrapper whose payload is a GetSessionMedia.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.common.http.HttpResponse

class GetSessionImageResponse : HttpResponse<GetSessionMedia>()
