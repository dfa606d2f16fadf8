package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.common.search.Team

import g.c.x.h_2

class TeamSearchMapper(val keyWord: String) : h_2<List<Team>, SearchViewModel.TeamSearchResult> {
    /**
     * Tags the team list with the keyword; an empty list still yields a result.
     */
    override fun apply(t: List<Team>): SearchViewModel.TeamSearchResult {
        return SearchViewModel.TeamSearchResult(keyWord, t)
    }

}
