/*
 * Gives a view two code lists by handing back the injected repository's Observables directly, so
 * threading, caching and error handling are whatever that repository provides.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.contact.data.repo.ICodeRepository
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

class CodeTabViewModel(private val codeRepository: ICodeRepository) : BaseViewModel(){

    /**
     * Both getters create no state; each call returns a fresh repository Observable.
     */
    fun getServiceCode(): Observable<List<ServiceNumberBean>> {
        return codeRepository.getServiceCode()
    }
    fun getSystemCode(): Observable<List<SystemNumberBean>> {
        return codeRepository.getSystemCode()
    }
}
