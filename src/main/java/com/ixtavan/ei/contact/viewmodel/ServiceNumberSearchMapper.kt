package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.ServiceNumberBean

import g.c.x.h_2

class ServiceNumberSearchMapper(val keyWord: String) : h_2<List<ServiceNumberBean>, SearchViewModel.ServiceNumberSearchResult> {
    /**
     * Service number results carry the keyword given at construction; the list is untouched.
     */
    override fun apply(t: List<ServiceNumberBean>): SearchViewModel.ServiceNumberSearchResult {
        return SearchViewModel.ServiceNumberSearchResult(keyWord, t)
    }
}
