/*
 * Fetches the owned group from the backend as an Observable. The service built by BackendService
 * and the shared repository instance are both created lazily on first access.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.contact.data.api.GroupApi
import com.ixtavan.ei.contact.data.vo.TeamResponseBean
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class GroupRemoteRepository : IGroupRepository {

    private val teamApi: GroupApi by lazy {
        BackendService.instance.createService(GroupApi::class.java)
    }

    companion object {
        val instance : IGroupRepository by lazy { GroupRemoteRepository() }
    }

    override fun getGroup():Observable<TeamResponseBean> {
        // The response passes through ApiTransformer, then map emits only its data field.
        return teamApi.getOwnedGroup().compose(ApiTransformer()).map { it.data }
    }
}
