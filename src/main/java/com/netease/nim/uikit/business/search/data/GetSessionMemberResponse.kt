/*
 * HttpResponse wrapper whose payload is a list of SessionMemberBean entries.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.common.http.HttpResponse

class GetSessionMemberResponse : HttpResponse<List<SessionMemberBean>>()
