package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import g.c.i_2

/**
 * Supplies the system and service number lists, each as one i_2.
 */
interface ICodeRepository {
    /*获取常用电话*/
    fun getSystemCode(): i_2<List<SystemNumberBean>>

    /*获取服务管家号码*/
    fun getServiceCode(): i_2<List<ServiceNumberBean>>
}
