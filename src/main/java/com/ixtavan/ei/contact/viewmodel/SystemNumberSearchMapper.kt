/*
 * RxJava mapper that pairs a list of system number beans with the search keyword, producing a
 * SystemNumberSearchResult.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.SystemNumberBean

import io.reactivex.functions.Function

class SystemNumberSearchMapper(val keyWord: String) : Function<List<SystemNumberBean>, SearchViewModel.SystemNumberSearchResult> {
    override fun apply(t: List<SystemNumberBean>): SearchViewModel.SystemNumberSearchResult {
        return SearchViewModel.SystemNumberSearchResult(keyWord, t)
    }
}
