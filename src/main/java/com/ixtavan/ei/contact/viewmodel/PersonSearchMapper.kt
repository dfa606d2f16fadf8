/*
 * RxJava mapper that tags a list of employees with the keyword that produced it, yielding a
 * PersonSearchResult.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.Employee

import io.reactivex.functions.Function

class PersonSearchMapper(val keyWord: String) : Function<List<Employee>, SearchViewModel.PersonSearchResult> {
    override fun apply(t: List<Employee>): SearchViewModel.PersonSearchResult {
        return SearchViewModel.PersonSearchResult(keyWord, t)
    }
}
