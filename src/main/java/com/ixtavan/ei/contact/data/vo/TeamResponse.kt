/*
 * HttpResponse whose data holds the managed and joined team lists.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class TeamResponse : HttpResponse<TeamResponseBean>()
