package com.ixtavan.ei.workbench.meeting.vo

import com.ixtavan.ei.common.http.HttpResponse

/** 搜索主讲人/参会人 envelope. */
class SearchResultListModelResponse : HttpResponse<MutableList<SearchResultListModel>>()
