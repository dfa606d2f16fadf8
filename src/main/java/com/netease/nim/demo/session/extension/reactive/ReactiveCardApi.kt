/*
 * Declares two Retrofit POST endpoints, where query sends a QueryRequest for card statuses and
 * click reports a button press, and both return RxJava Observables.
 */
package com.netease.nim.demo.session.extension.reactive

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
interface ReactiveCardApi {
    @POST("ei-serve-management-logic/reactiveCard/query")
    fun query(
        @Body request: QueryRequest
    ): Observable<QueryResponse>

    @POST("ei-serve-management-logic/reactiveCard/click")
    fun click(
        @Body request: ClickRequest
    ): Observable<ClickResponse>
}
