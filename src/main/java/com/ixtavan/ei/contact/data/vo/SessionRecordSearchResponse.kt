/*
 * Wraps a list of SessionRecord, whereas SessionMessageSearchResponse wraps one.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class SessionRecordSearchResponse : HttpResponse<List<SessionRecord>>()
