package com.ixtavan.ei.me.data.api

import com.ixtavan.ei.me.data.vo.GetMedalWallRequest
import com.ixtavan.ei.me.data.vo.MedalRemindResponse
import com.ixtavan.ei.me.data.vo.MedalWallResponse

import g.c.i_2

import m.s.a_2 as Body
import m.s.o as POST

/**
 * Description：勋章墙
 */
interface MedalWallApi {
    //获取勋章
    @POST("ei-organization-logic/m/employee/getMedalDetail")
    fun getMedalWallData(@Body request: GetMedalWallRequest): i_2<MedalWallResponse>

    //获取最新获取的勋章
    @POST("ei-organization-logic/m/employee/getMedalRemind")
    fun getMedalRemind():i_2<MedalRemindResponse>
}
