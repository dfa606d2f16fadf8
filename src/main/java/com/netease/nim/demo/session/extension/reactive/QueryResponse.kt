/*
 * Response of the query call, carrying a list of CardStatus entries.
 */
package com.netease.nim.demo.session.extension.reactive

import com.ixtavan.ei.common.http.HttpResponse

class QueryResponse : HttpResponse<List<CardStatus>>()
