/*
 * Binds the generic HttpResponse envelope to MeetingPlaybackInfoModel as its data type.
 */
package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class MeetingPlaybackModelResponse: HttpResponse<MeetingPlaybackInfoModel>()
