package com.ixtavan.ei.workbench.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 工作台应用列表: the envelope of getApplicationList, its data the frequent apps and the groups.
 */
class WorkbenchApplicationListResponse : HttpResponse<WorkbenchApplicationList>()
