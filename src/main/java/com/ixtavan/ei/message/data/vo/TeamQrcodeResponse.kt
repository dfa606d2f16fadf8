/*
 * Gives the HttpResponse envelope of a team's join code a concrete class.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class TeamQrcodeResponse : HttpResponse<TeamQrcodeResponseBean>()
