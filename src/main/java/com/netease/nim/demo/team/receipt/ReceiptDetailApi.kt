/*
 * Retrofit interface that posts a receipt detail request and emits the reply as an RxJava
 * Observable.
 */
package com.netease.nim.demo.team.receipt

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ReceiptDetailApi {

    @POST("ei-im-logic/m/teamMessageReceipt/getReceiptDetail")
    fun getReceiptDetail(@Body body: ReceiptDetailRequest): Observable<ReceiptDetailResponse>
}
