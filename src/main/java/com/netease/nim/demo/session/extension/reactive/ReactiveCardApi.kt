package com.netease.nim.demo.session.extension.reactive

import g.c.i_2

import m.s.a_2
import m.s.o

/**
 * query fetches several card states at once; click sends one button press.
 */
interface ReactiveCardApi {
    @o("ei-serve-management-logic/reactiveCard/query")
    fun query(
        @a_2 request: QueryRequest
    ): i_2<QueryResponse>

    @o("ei-serve-management-logic/reactiveCard/click")
    fun click(
        @a_2 request: ClickRequest
    ): i_2<ClickResponse>
}
