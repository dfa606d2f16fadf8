package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.Employee
import io.reactivex.Observable

interface IFrequenterRepository {
    /**
     * Returns the frequenter employees as one list in an Observable.
     */
    fun getFrequenter(): Observable<List<Employee>>
}
