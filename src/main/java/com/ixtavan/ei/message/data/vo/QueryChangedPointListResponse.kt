package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * 增量拉取消息点赞结果返回详情
 */
data class QueryChangedPointListResponse(
        @SerializedName("loggerId") val loggerId: String = ""//接口的唯一ID
) : HttpResponse<ChangedPointInfo>()
