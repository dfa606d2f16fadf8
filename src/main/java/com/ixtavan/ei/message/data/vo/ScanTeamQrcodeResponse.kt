/*
 * Gives the HttpResponse envelope of a scanned team join code a concrete class.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class ScanTeamQrcodeResponse : HttpResponse<ScanTeamQrcodeResponseData>()
