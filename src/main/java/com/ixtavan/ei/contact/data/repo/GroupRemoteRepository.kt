package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.contact.data.api.GroupApi
import com.ixtavan.ei.contact.data.vo.TeamResponseBean
import com.ixtavan.ei.library.http.BackendService
import g.c.i_2

class GroupRemoteRepository : IGroupRepository {

    /**
     * Built on first use.
     */
    private val teamApi: GroupApi by lazy {
        BackendService.instance.createService(GroupApi::class.java)
    }

    companion object {
        val instance : IGroupRepository by lazy { GroupRemoteRepository() }
    }

    override fun getGroup():i_2<TeamResponseBean> {
        // ApiTransformer runs first, then only the response's data field is emitted.
        return teamApi.ownedGroup.compose(ApiTransformer()).map { it.data }
    }
}
