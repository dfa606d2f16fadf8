package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 点赞接口返回数据
 */
class ThumbUpResponse: HttpResponse<Boolean>()
