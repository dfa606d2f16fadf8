/*
 * HttpResponse whose data field holds a list of system accounts.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.search.SystemNumberBean

class SystemCodeResponse : HttpResponse<List<SystemNumberBean>>()
