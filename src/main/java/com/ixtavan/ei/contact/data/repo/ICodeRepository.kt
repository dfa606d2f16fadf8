package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import io.reactivex.Observable

/**
 * Supplies the system and service number lists, each as one Observable.
 */
interface ICodeRepository {
    /*获取常用电话*/
    fun getSystemCode(): Observable<List<SystemNumberBean>>

    /*获取服务管家号码*/
    fun getServiceCode(): Observable<List<ServiceNumberBean>>
}
