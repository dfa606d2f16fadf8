package com.ixtavan.ei.message.data.api

import com.ixtavan.ei.common.data.ScanCodeBean

import m.Call
import m.s.GET
import m.s.Url

interface ScanCodeService{
    /**
     * 解析二维码对应的url
     */
    @GET
    fun parseUrl(@Url url:String): Call<ScanCodeBean>
}
