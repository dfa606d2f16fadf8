/*
 * HttpResponse whose data holds one combined people, team and account search.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class UnifiedSearchResponse : HttpResponse<UnifiedSearchResponseBean>()
