package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * 红包运营计算结果
 */
class RedPacketCalculationResponse : HttpResponse<RedPacketCalculation>()
