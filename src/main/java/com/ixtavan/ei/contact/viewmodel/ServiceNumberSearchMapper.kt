/*
 * RxJava mapper that pairs a list of service number beans with the search keyword, producing a
 * ServiceNumberSearchResult.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.ServiceNumberBean

import io.reactivex.functions.Function

class ServiceNumberSearchMapper(val keyWord: String) : Function<List<ServiceNumberBean>, SearchViewModel.ServiceNumberSearchResult> {
    override fun apply(t: List<ServiceNumberBean>): SearchViewModel.ServiceNumberSearchResult {
        return SearchViewModel.ServiceNumberSearchResult(keyWord, t)
    }
}
