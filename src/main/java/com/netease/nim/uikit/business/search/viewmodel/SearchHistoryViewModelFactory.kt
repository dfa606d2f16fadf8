/*
 * Lets ViewModelProvider build a SearchHistoryViewModel that takes a constructor argument, the
 * repository held by this factory.
 */
package com.netease.nim.uikit.business.search.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netease.nim.uikit.business.search.repo.IInSessionSearchRepository

/**
 * 回话内搜索消息界面 vm 工厂
 */
class SearchHistoryViewModelFactory(private val inSessionSearchRepository: IInSessionSearchRepository): ViewModelProvider.Factory {

    /**
     * Whatever modelClass is asked for, a new SearchHistoryViewModel over the shared repository is
     * cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchHistoryViewModel( inSessionSearchRepository) as T
    }
}
