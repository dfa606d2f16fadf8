package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.contact.data.vo.TeamResponseBean
import g.c.i_2

interface IGroupRepository {
    /**
     * GroupRemoteRepository implements this by unwrapping the response's data field.
     */
    fun getGroup(): i_2<TeamResponseBean>
}
