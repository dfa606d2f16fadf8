package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.SystemNumberBean

import g.c.x.h_2

class SystemNumberSearchMapper(val keyWord: String) : h_2<List<SystemNumberBean>, SearchViewModel.SystemNumberSearchResult> {
    /**
     * The keyword is fixed per instance, so every result carries that query text.
     */
    override fun apply(t: List<SystemNumberBean>): SearchViewModel.SystemNumberSearchResult {
        return SearchViewModel.SystemNumberSearchResult(keyWord, t)
    }
}
