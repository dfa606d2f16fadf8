/*
 * Wraps the team endpoints of a backend service interface as RxJava Observables for the message
 * feature. Each method forwards its request to the lazily created TeamApi proxy and passes the
 * result through ApiTransformer. Query methods then unwrap the data field, while setters return
 * the transformed stream untouched.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.ei.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.TeamApi
import com.ixtavan.ei.message.data.vo.MemberUpdateRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.ei.message.data.vo.TeamMaxMemberResponseData
import com.ixtavan.ei.message.data.vo.TeamQrcodeRequest
import com.ixtavan.ei.message.data.vo.TeamQrcodeResponseBean
import io.reactivex.Observable

class TeamApiRepository : ITeamApiRepository {

    companion object {

        /**
         * Built on first access; Kotlin's default lazy is synchronized, so concurrent first
         * callers share one repository.
         */
        val instance: ITeamApiRepository by lazy {
            TeamApiRepository()
        }
    }

    /**
     * The proxy is created on the first request, not when the repository is constructed.
     */
    private val teamApi: TeamApi by lazy {
        BackendService.instance.createService(TeamApi::class.java)
    }

    override fun getMaxTeamMemberNumber(): Observable<TeamMaxMemberResponseData> {
        // Under RxJava 2, a null data value makes map emit a NullPointerException error instead of
        // an item.
        return teamApi.getTeamMaxMember().compose(ApiTransformer())
            .map { it.data }
    }

    override fun getTeamQrcode(request: TeamQrcodeRequest): Observable<TeamQrcodeResponseBean> {
        return teamApi.getTeamQrcode(request).compose(ApiTransformer())
            .map { it.data }
    }

    override fun joinTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData> {
        // Join and scan send the same request type to different endpoints and unwrap the same
        // response type.
        return teamApi.joinTeamQrcode(request).compose(ApiTransformer())
            .map { it.data }
    }

    override fun scanTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData> {
        return teamApi.scanTeamQrcode(request).compose(ApiTransformer())
            .map { it.data }
    }

    override fun setTeamMemberVisible(request: TeamMemberVisibleRequest): Observable<Any> {
        // There is no unwrapping here, so subscribers receive whatever ApiTransformer emits, typed
        // as Any.
        return teamApi.setTeamMemberVisible(request).compose(ApiTransformer())
    }

    override fun setTeamNumberVisible(request: TeamNumberVisibleRequest): Observable<Any> {
        return teamApi.setTeamNumberVisible(request).compose(ApiTransformer())
    }

    override fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any> {
        return teamApi.updateMemberInfo(request).compose(ApiTransformer())
    }
}
