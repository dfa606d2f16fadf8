package com.ixtavan.ei.me.data.api

import com.ixtavan.ei.me.data.vo.GetMedalWallRequest
import com.ixtavan.ei.me.data.vo.MedalRemindResponse
import com.ixtavan.ei.me.data.vo.MedalWallResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Description：勋章墙
 */
interface MedalWallApi {
    //获取勋章
    @POST("ei-organization-logic/m/employee/getMedalDetail")
    fun getMedalWallData(@Body request: GetMedalWallRequest): Observable<MedalWallResponse>

    //获取最新获取的勋章
    @POST("ei-organization-logic/m/employee/getMedalRemind")
    fun getMedalRemind():Observable<MedalRemindResponse>
}
