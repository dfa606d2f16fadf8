package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

// 查询付款红包总金额和个数
class GetPaySumMoneyAndCountResponse : HttpResponse<GetPaySumMoneyAndCount>()
