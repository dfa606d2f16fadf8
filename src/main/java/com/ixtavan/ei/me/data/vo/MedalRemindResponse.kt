/*
 * Fixes HttpResponse's type argument to MedalRemindList so Gson can resolve the payload type.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class MedalRemindResponse : HttpResponse<MedalRemindList>()
