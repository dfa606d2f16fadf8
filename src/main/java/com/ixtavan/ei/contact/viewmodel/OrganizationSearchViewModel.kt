/*
 * Serves organization lookups and person search to a view. The department and frequenter calls
 * forward to the injected repository. Person search goes through a separately built
 * SearchViewModel instead. A finished search result is then routed by onSearchPersonComplete to
 * exactly one listener callback.
 */
package com.ixtavan.ei.contact.viewmodel

import android.text.TextUtils
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.contact.data.repo.IOrganizationRepository
import com.ixtavan.ei.contact.data.repo.SearchRepository
import com.ixtavan.ei.contact.data.vo.DepartmentAndEmployeeResponse
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

class OrganizationSearchViewModel(private val organizationRepository: IOrganizationRepository)  : BaseViewModel(){

    /**
     * Each call builds a new SearchViewModel over a new SearchRepository, so the injected
     * organizationRepository plays no part in person search.
     */
    fun doPersonSearch(keyWord: String?): Observable<SearchViewModel.PersonSearchResult> {
        return SearchViewModel(SearchRepository()).personSearch(keyWord)
    }

    fun getControlledDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse> {
        return organizationRepository.getControlledDepartmentEmployee(departmentNumber)
    }

    fun getDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse> {
        return organizationRepository.getDepartmentEmployee(departmentNumber)
    }

    fun getFrequenter(): Observable<List<Employee>> {
        return organizationRepository.getFrequenter()
    }

    /**
     * The keyword is checked first: a null or "" keyword calls searchKeyIsNull even when results
     * exist. A null list and an empty list both end in noResult. Only a non-empty list, e.g.
     * keyword "li" with two employees, reaches haveResult.
     */
    fun onSearchPersonComplete(bean: SearchViewModel.PersonSearchResult, listener: SearchResultListener<ModelType>) {
        if (TextUtils.isEmpty(bean.keyWord)) {
            listener.searchKeyIsNull()
        } else if (bean.searchResult == null) {
            listener.noResult(bean.keyWord)
        } else if (bean.searchResult!!.isEmpty()) {
            listener.noResult(bean.keyWord)
        } else {
            listener.haveResult(bean.searchResult!!, bean.keyWord)
        }
    }

    /**
     * Pairs a keyword with a nullable employee list, which may be null.
     */
    class SearchResult(var keyWord: String, var searchResult: List<Employee>?)
}
