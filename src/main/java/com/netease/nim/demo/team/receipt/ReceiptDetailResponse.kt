/*
 * Concrete response type for the receipt detail call, carrying ReceiptDetail data.
 */
package com.netease.nim.demo.team.receipt

import com.ixtavan.ei.common.http.HttpResponse

class ReceiptDetailResponse : HttpResponse<ReceiptDetail>()
