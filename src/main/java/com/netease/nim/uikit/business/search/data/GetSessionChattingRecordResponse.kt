/*
 * HttpResponse wrapper whose payload is a GetSessionChattingRecord.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.common.http.HttpResponse

class GetSessionChattingRecordResponse : HttpResponse<GetSessionChattingRecord>()
