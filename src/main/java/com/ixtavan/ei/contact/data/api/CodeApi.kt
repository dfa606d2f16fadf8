package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.contact.data.vo.ServiceCodeResponse
import com.ixtavan.ei.contact.data.vo.SystemCodeResponse

import io.reactivex.Observable

import retrofit2.http.POST

/**
 * @Description: 业务基础数据服务
 */
interface CodeApi {

    /**
     * 服务
     */
    @POST("ei-serve-management-logic/serviceInfo/client/list")
    fun getServiceCode(): Observable<ServiceCodeResponse>

    /**
     * 系统
     */
    @POST("/ei-serve-management-logic/systemAccount/list")
    fun getSystemCode(): Observable<SystemCodeResponse>

}
