/*
 * RxJava mapper that wraps a unified search response with its keyword into a UnifiedSearchResult,
 * the same result type that EmployeeAndTeamSearchMapper produces.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean

import io.reactivex.functions.Function

class UnifiedSearchMapper(val keyWord: String) : Function<UnifiedSearchResponseBean, SearchViewModel.UnifiedSearchResult> {
    override fun apply(t: UnifiedSearchResponseBean): SearchViewModel.UnifiedSearchResult {
        return SearchViewModel.UnifiedSearchResult(keyWord, t)
    }
}
