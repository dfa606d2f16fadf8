/*
 * RxJava mapper that wraps a unified search response together with its keyword into a
 * UnifiedSearchResult, so the results stay tied to their query.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean

import io.reactivex.functions.Function

/**
 * 团队员工联合搜索
 */
class EmployeeAndTeamSearchMapper(val keyWord: String) : Function<UnifiedSearchResponseBean, SearchViewModel.UnifiedSearchResult> {
    override fun apply(t: UnifiedSearchResponseBean): SearchViewModel.UnifiedSearchResult {
        return SearchViewModel.UnifiedSearchResult(keyWord, t)
    }

}
