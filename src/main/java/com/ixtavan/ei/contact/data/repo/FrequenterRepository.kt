package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.Employee
import io.reactivex.Observable

/**
 * The frequent contacts, as the organisation service keeps them.
 */
class FrequenterRepository : IFrequenterRepository {

    override fun getFrequenter(): Observable<List<Employee>> = OrganizationRemoteRepository.instance.getFrequenter()

    companion object {
        val instance: IFrequenterRepository by lazy { FrequenterRepository() }
    }
}
