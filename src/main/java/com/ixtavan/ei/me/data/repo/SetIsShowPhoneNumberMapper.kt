package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import g.c.x.h_2

object SetIsShowPhoneNumberMapper: h_2<HttpResponse<Boolean>, Boolean> {

    /**
     * Returns the Boolean body unchanged; absent data passes through as null.
     */
    override fun apply(t: HttpResponse<Boolean>): Boolean? {
        return t.data
    }
}
