package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.contact.data.vo.ServiceCodeResponse
import com.ixtavan.ei.contact.data.vo.SystemCodeResponse

import g.c.i_2

import m.s.o

/**
 * @Description: 业务基础数据服务
 */
interface CodeApi {

    /**
     * 服务
     */
    @o("ei-serve-management-logic/serviceInfo/client/list")
    fun getServiceCode(): i_2<ServiceCodeResponse>

    /**
     * 系统
     */
    @o("/ei-serve-management-logic/systemAccount/list")
    fun getSystemCode(): i_2<SystemCodeResponse>

}
