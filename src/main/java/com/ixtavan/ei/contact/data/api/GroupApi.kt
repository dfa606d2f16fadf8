package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.contact.data.vo.TeamResponse

import g.c.i_2

import m.s.o

/**
 * @Description: 群接口
 */
interface GroupApi {

    /**
     * 拥有
     */
    @o("ei-im-logic/m/team/getMyTeam")
    fun getOwnedGroup(): i_2<TeamResponse>
}
