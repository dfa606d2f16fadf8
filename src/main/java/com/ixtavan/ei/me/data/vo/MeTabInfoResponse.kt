/*
 * Concrete HttpResponse subclass whose fixed payload type, MeTabInfo, lets JSON parsers read the
 * generic argument reflectively.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class MeTabInfoResponse: HttpResponse<MeTabInfo>()
