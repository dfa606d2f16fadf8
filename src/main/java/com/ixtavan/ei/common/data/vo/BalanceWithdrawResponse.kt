package com.ixtavan.ei.common.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/**
 * @Description 钱包提现的响应类
 */
class BalanceWithdrawResponse: HttpResponse<BalanceWithdraw>()
