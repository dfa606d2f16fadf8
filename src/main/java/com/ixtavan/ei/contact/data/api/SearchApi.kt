/*
 * Declares the Retrofit POST endpoints for searching people, teams, service and system accounts,
 * and chat history. The per-category searches return their list wrapped in HttpResponse.
 * unifiedSearch, getEmployeeAndTeam and the session searches instead return their own response
 * types, so callers unwrap them differently. By path prefix, the endpoints span the organisation,
 * IM and serve-management backends.
 */
package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.contact.data.vo.SearchEmployeeAndTeamRequest
import com.ixtavan.ei.contact.data.vo.SearchRequest
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchRequest
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchResponse
import com.ixtavan.ei.contact.data.vo.SessionRecordSearchResponse
import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @Description: 搜索接口
 */
interface SearchApi {

    /**
     * Returns several categories in a single UnifiedSearchResponse rather than one list.
     */
    @POST("ei-organization-logic/m/search/unifiedSearch")
    fun unifiedSearch(@Body request: SearchRequest): Observable<UnifiedSearchResponse>

    /**
     * Uses its own request type but shares the UnifiedSearchResponse shape with unifiedSearch.
     */
    @POST("ei-organization-logic/m/search/employeeAndTeam")
    fun getEmployeeAndTeam(@Body request: SearchEmployeeAndTeamRequest): Observable<UnifiedSearchResponse>

    /**
     * Returns people only, as a list inside HttpResponse.
     */
    @POST("ei-organization-logic/m/employee/search")
    fun personSearch(@Body request: SearchRequest): Observable<HttpResponse<List<Employee>>>

    /**
     * Teams are searched on the IM service rather than the organisation one.
     */
    @POST("ei-im-logic/m/team/search")
    fun teamSearch(@Body request: SearchRequest): Observable<HttpResponse<List<Team>>>

    /**
     * Service accounts are searched on the serve-management service.
     */
    @POST("ei-serve-management-logic/serviceInfo/client/search")
    fun serviceNumberSearch(@Body request: SearchRequest): Observable<HttpResponse<List<ServiceNumberBean>>>

    /**
     * System accounts are searched on the same service, under a different path.
     */
    @POST("ei-serve-management-logic/systemAccount/search")
    fun systemNumberSearch(@Body request: SearchRequest): Observable<HttpResponse<List<SystemNumberBean>>>

    /** Chat records of ordinary sessions, one entry per session that matches. */
    @POST("ei-im-logic/m/message/searchSession")
    fun getSessionRecord(@Body request: SearchRequest): Observable<SessionRecordSearchResponse>

    /** Chat records with service and system accounts. */
    @POST("ei-im-logic/m/message/searchServiceSession")
    fun getServiceOrSystemNumberSessionRecord(@Body request: SearchRequest): Observable<SessionRecordSearchResponse>

    /** The matching messages of one session, a page at a time. */
    @POST("ei-im-logic/m/message/searchSessionMessage")
    fun getSessionMessage(@Body request: SessionMessageSearchRequest): Observable<SessionMessageSearchResponse>

    /**
     * The service/system counterpart of getSessionMessage; it takes the same paged request type.
     */
    @POST("ei-im-logic/m/message/searchServiceSessionMessage")
    fun getServiceOrSystemNumberSessionMessage(@Body request: SessionMessageSearchRequest): Observable<SessionMessageSearchResponse>
}
