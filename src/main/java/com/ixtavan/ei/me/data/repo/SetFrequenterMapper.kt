/*
 * Singleton RxJava mapper that returns only the Boolean data of an HttpResponse, dropping every
 * other field.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import io.reactivex.functions.Function

object SetFrequenterMapper : Function<HttpResponse<Boolean>, Boolean> {

    override fun apply(t: HttpResponse<Boolean>): Boolean? {
        return t.data
    }
}
