/*
 * Fetches medal wall details and newly acquired medals through MedalWallApi, passes each response
 * through ApiTransformer and emits only its data field.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.me.data.api.MedalWallApi
import com.ixtavan.ei.me.data.vo.GetMedalWallRequest
import com.ixtavan.ei.me.data.vo.MedalRemindList
import com.ixtavan.ei.me.data.vo.MedalWallData

import io.reactivex.Observable

class MedalWallRepository :IMedalRepository{
    companion object{
        /**
         * Kotlin lazy is synchronized by default, so one shared instance is created on the first
         * getInstance call.
         */
        private val instance by lazy {
            MedalWallRepository()
        }
        @JvmStatic
        fun getInstance():IMedalRepository = instance
    }

    /**
     * The Retrofit service is built from BackendService on first use, not at construction.
     */
    private val api by lazy {
        return@lazy BackendService.getInstance().createService(MedalWallApi::class.java)
    }

    override fun getMedalWallDetail(imCode: String): Observable<MedalWallData> {
        return api.getMedalWallData(GetMedalWallRequest( imCode)).compose(ApiTransformer()).map {it.data}
    }

    override fun getNewlyAcquiredMedal(): Observable<MedalRemindList> {
        return api.getMedalRemind().compose(ApiTransformer()).map { it.data }
    }
}
