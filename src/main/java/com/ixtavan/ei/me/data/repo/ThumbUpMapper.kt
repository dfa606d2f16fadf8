/*
 * Singleton RxJava mapper that unwraps the Boolean data from an HttpResponse; if map receives a
 * null result, the stream ends with an error.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import io.reactivex.functions.Function

/**
 *    @desc    : 点赞返回映射
 */
object ThumbUpMapper : Function<HttpResponse<Boolean>, Boolean> {
    override fun apply(it: HttpResponse<Boolean>): Boolean? {
        return it.data
    }
}
