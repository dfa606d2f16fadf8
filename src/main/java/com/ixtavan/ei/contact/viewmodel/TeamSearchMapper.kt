/*
 * RxJava mapper that attaches the search keyword to a list of teams, yielding a TeamSearchResult.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.Team

import io.reactivex.functions.Function

class TeamSearchMapper(val keyWord: String) : Function<List<Team>, SearchViewModel.TeamSearchResult> {
    override fun apply(t: List<Team>): SearchViewModel.TeamSearchResult {
        return SearchViewModel.TeamSearchResult(keyWord, t)
    }

}
