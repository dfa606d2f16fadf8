package com.netease.nim.uikit.business.team.model

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

/**
 * Searches the members of one team (TeamSearchApi) for the member list screens, and hands the
 * outcome to their SearchResultListener.
 */
class SearchRepository {

    class MemberSearchInTeamResult(val keyWord: String, val searchResult: List<Employee>)

    private val api: TeamSearchApi by lazy {
        BackendService.instance.createService(TeamSearchApi::class.java)
    }

    /** An empty word asks nothing of the server and answers an empty result. */
    fun memberSearchInTeam(keyWord: String, teamId: String): Observable<MemberSearchInTeamResult> {
        if (keyWord.isEmpty()) {
            return Observable.just(MemberSearchInTeamResult(keyWord, emptyList()))
        }
        return api.memberSearchInTeam(TeamSearchRequest(keyWord, teamId)).compose(ApiTransformer(false))
            .map { MemberSearchInTeamResult(keyWord, it.data ?: emptyList()) }
    }

    fun completeMemberSearchInTeam(keyWord: String, result: MemberSearchInTeamResult, listener: SearchResultListener<SearchType>) {
        when {
            keyWord.isEmpty() -> listener.searchKeyIsNull()
            result.searchResult.isEmpty() -> listener.noResult(keyWord)
            else -> listener.haveResult(ArrayList<SearchType>(result.searchResult), keyWord)
        }
    }

    companion object {
        @JvmStatic
        val instance: SearchRepository by lazy { SearchRepository() }
    }
}
