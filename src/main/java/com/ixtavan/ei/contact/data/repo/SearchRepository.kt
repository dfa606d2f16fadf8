/*
 * Runs the contact searches against the app backend through SearchApi, which is made from
 * BackendService on first use. Each keyword method wraps the keyword in a SearchRequest;
 * getEmployeeAndTeam also sends returnDimission. Each method then composes ApiTransformer(false)
 * and maps a missing data field to an empty list or an empty bean, so callers test isNoData or
 * emptiness instead of null. The two session-message methods take a SessionMessageSearchRequest
 * that the caller builds.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.contact.data.api.SearchApi
import com.ixtavan.ei.contact.data.vo.SearchEmployeeAndTeamRequest
import com.ixtavan.ei.contact.data.vo.SearchRequest
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchRequest
import com.ixtavan.ei.contact.data.vo.SessionRecord
import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class SearchRepository : ISearchRepository {

    private val searchApi: SearchApi by lazy {
        BackendService.instance.createService(SearchApi::class.java)
    }

    /**
     * The fallback bean has all four lists empty, so its isNoData is true.
     */
    override fun unifiedSearch(keyWord: String): Observable<UnifiedSearchResponseBean> =
        searchApi.unifiedSearch(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: UnifiedSearchResponseBean() }

    /**
     * returnDimission goes to the server unchanged inside the request, and the result has the same
     * shape as unifiedSearch.
     */
    override fun getEmployeeAndTeam(keyWord: String, returnDimission: Boolean): Observable<UnifiedSearchResponseBean> =
        searchApi.getEmployeeAndTeam(SearchEmployeeAndTeamRequest(keyWord, returnDimission)).compose(ApiTransformer(false))
            .map { it.data ?: UnifiedSearchResponseBean() }

    override fun personSearch(keyWord: String): Observable<List<Employee>> =
        searchApi.personSearch(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: emptyList() }

    override fun teamSearch(keyWord: String): Observable<List<Team>> =
        searchApi.teamSearch(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: emptyList() }

    override fun serviceNumberSearch(keyWord: String): Observable<List<ServiceNumberBean>> =
        searchApi.serviceNumberSearch(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: emptyList() }

    override fun systemNumberSearch(keyWord: String): Observable<List<SystemNumberBean>> =
        searchApi.systemNumberSearch(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: emptyList() }

    override fun getSessionRecord(keyWord: String): Observable<List<SessionRecord>> =
        searchApi.getSessionRecord(SearchRequest(keyWord)).compose(ApiTransformer(false)).map { it.data ?: emptyList() }

    /**
     * Sends the same keyword request as getSessionRecord, to the service and system account
     * endpoint.
     */
    override fun getServiceOrSystemNumberSessionRecord(keyWord: String): Observable<List<SessionRecord>> =
        searchApi.getServiceOrSystemNumberSessionRecord(SearchRequest(keyWord)).compose(ApiTransformer(false))
            .map { it.data ?: emptyList() }

    /**
     * A missing body becomes a SessionRecord built with its no-argument constructor.
     */
    override fun getSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord> =
        searchApi.getSessionMessage(request).compose(ApiTransformer(false)).map { it.data ?: SessionRecord() }

    override fun getServiceOrSystemNumberSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord> =
        searchApi.getServiceOrSystemNumberSessionMessage(request).compose(ApiTransformer(false)).map { it.data ?: SessionRecord() }

    companion object {
        /**
         * Typed as the interface, so users of instance see only ISearchRepository members.
         */
        val instance: ISearchRepository by lazy { SearchRepository() }
    }
}
