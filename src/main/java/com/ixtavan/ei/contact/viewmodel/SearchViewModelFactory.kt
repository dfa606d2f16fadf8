package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.b0
import androidx.lifecycle.z

import com.ixtavan.ei.contact.data.repo.ISearchRepository

class SearchViewModelFactory(private val searchRepository: ISearchRepository) : b0.b_2 {

    /**
     * Always returns a SearchViewModel over the given repository; modelClass is never consulted.
     */
    override fun <T : z> create(modelClass: Class<T>): T {
        return SearchViewModel(searchRepository) as T
    }
}
