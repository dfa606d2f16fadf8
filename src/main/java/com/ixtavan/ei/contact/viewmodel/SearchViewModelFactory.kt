/*
 * ViewModel factory that passes the injected search repository to a new SearchViewModel on each
 * create call, casting it to the requested type.
 */
package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel

import com.ixtavan.ei.contact.data.repo.ISearchRepository

class SearchViewModelFactory(private val searchRepository: ISearchRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchViewModel(searchRepository) as T
    }
}
