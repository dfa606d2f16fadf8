package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse

import g.c.x.h_2

object SetFrequenterMapper : h_2<HttpResponse<Boolean>, Boolean> {

    /**
     * Returns the Boolean body unchanged; a missing data field yields null.
     */
    override fun apply(t: HttpResponse<Boolean>): Boolean? {
        return t.data
    }
}
