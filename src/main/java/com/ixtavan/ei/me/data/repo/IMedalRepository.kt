package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.me.data.vo.MedalRemindList
import com.ixtavan.ei.me.data.vo.MedalWallData

import io.reactivex.Observable

/**
 * Description：获取勋章数据
 */
interface IMedalRepository {
    //获取勋章墙数据
    fun getMedalWallDetail(imCode:String): Observable<MedalWallData>

    //获取最新获得的勋章
    fun getNewlyAcquiredMedal():Observable<MedalRemindList>
}
