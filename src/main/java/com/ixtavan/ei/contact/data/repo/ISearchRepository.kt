/*
 * Repository contract for search: each method takes a keyword or request and returns unwrapped
 * results as Observables. The results are a combined response, per-category lists, and chat-record
 * searches. Session-level calls give a list of SessionRecord, while message-level calls take a
 * paged request and give one SessionRecord. Ordinary sessions and service or system accounts each
 * have their own pair of record and message methods.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchRequest
import com.ixtavan.ei.contact.data.vo.SessionRecord
import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean
import io.reactivex.Observable

interface ISearchRepository {
    fun unifiedSearch(keyWord: String): Observable<UnifiedSearchResponseBean>

    fun getEmployeeAndTeam(keyWord: String, returnDimission: Boolean): Observable<UnifiedSearchResponseBean>

    fun personSearch(keyWord: String): Observable<List<Employee>>

    fun teamSearch(keyWord: String): Observable<List<Team>>

    fun serviceNumberSearch(keyWord: String): Observable<List<ServiceNumberBean>>

    fun systemNumberSearch(keyWord: String): Observable<List<SystemNumberBean>>

    fun getSessionRecord(keyWord: String): Observable<List<SessionRecord>>

    fun getServiceOrSystemNumberSessionRecord(keyWord: String): Observable<List<SessionRecord>>

    fun getSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord>

    fun getServiceOrSystemNumberSessionMessage(request: SessionMessageSearchRequest): Observable<SessionRecord>
}
