/*
 * HttpResponse whose data field holds a list of service accounts.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.search.ServiceNumberBean

class ServiceCodeResponse : HttpResponse<List<ServiceNumberBean>>()
