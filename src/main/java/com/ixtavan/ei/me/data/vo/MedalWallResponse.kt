/*
 * Fixes HttpResponse's type argument to MedalWallData for the medal wall response.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class MedalWallResponse : HttpResponse<MedalWallData>()
