package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.Employee

import g.c.x.h_2

class PersonSearchMapper(val keyWord: String) : h_2<List<Employee>, SearchViewModel.PersonSearchResult> {
    /**
     * Tags the employee list with the keyword this mapper was built with.
     */
    override fun apply(t: List<Employee>): SearchViewModel.PersonSearchResult {
        return SearchViewModel.PersonSearchResult(keyWord, t)
    }
}
