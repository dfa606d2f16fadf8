/*
 * Stateless RxJava Function that turns an HttpResponse into its Boolean data; in RxJava's map,
 * null data fails the stream.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import io.reactivex.functions.Function

object SetIsShowPhoneNumberMapper: Function<HttpResponse<Boolean>, Boolean> {

    override fun apply(t: HttpResponse<Boolean>): Boolean? {
        return t.data
    }
}
