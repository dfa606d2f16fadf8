package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import g.c.x.h_2

/**
 *    @desc    : 点赞返回映射
 */
object ThumbUpMapper : h_2<HttpResponse<Boolean>, Boolean> {
    /**
     * Returns the Boolean body unchanged; null data passes through as null.
     */
    override fun apply(it: HttpResponse<Boolean>): Boolean? {
        return it.data
    }
}
