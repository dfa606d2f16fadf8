package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 心工作数据
 */
class SoulChickenSoupResponse: HttpResponse<SoulChickenSoup>()
