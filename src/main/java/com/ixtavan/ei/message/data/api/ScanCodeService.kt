/*
 * Sends a Retrofit GET to a scanned code's URL and parses the reply into a ScanCodeBean.
 */
package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.data.ScanCodeBean

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ScanCodeService{
    /**
     * 解析二维码对应的url
     */
    @GET
    fun parseUrl(@Url url:String): Call<ScanCodeBean>
}
