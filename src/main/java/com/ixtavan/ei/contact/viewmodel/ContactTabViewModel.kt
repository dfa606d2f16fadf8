/*
 * Supplies the frequenter employee list by passing through the injected repository's Observable
 * unchanged, so the subscriber decides scheduling and handles errors.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.contact.data.repo.IFrequenterRepository
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

class ContactTabViewModel(private val frequenterRepository: IFrequenterRepository): BaseViewModel() {


    fun getFrequenter(): Observable<List<Employee>> {
        return frequenterRepository.getFrequenter()
    }


}
