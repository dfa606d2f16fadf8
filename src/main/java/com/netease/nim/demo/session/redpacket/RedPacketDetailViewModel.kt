/*
 * Turns a red packet number into repository requests, each wrapped in a RedPacketInfoRequest and
 * returned as an RxJava Observable for the caller to subscribe to. getGiftInfoDetails chooses the
 * P2P or team detail endpoint from the session type, and getGiftInfoAndStatus asks for the current
 * account's grab status directly.
 */
package com.netease.nim.demo.session.redpacket

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository
import com.ixtavan.ei.message.data.vo.RedPacketDetailData
import com.ixtavan.ei.message.data.vo.RedPacketInfo
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.Observable

class RedPacketDetailViewModel constructor(private val redPacketApiRepository: IRedPacketApiRepository): BaseViewModel() {
    /**
     * 专属红包信息
     */
    private fun getP2pGiftInfoDetails(number: Long): Observable<RedPacketDetailData> {
        // Each call builds a fresh request, and the view model keeps no state between calls.
        val giftInfoRequest = RedPacketInfoRequest(number)
        return redPacketApiRepository.getP2pGiftInfoDetails(giftInfoRequest)
    }

    /**
     * 普通红包信息
     */
    private fun getTeamGiftInfoDetails(number: Long): Observable<RedPacketDetailData> {
        val giftInfoRequest = RedPacketInfoRequest(number)
        return redPacketApiRepository.getTeamGiftInfoDetails(giftInfoRequest)
    }

    /**
     * 查询当前账号是否抢到红包
     */
    fun getGiftInfoAndStatus(number: Long): Observable<RedPacketInfo> {
        val giftInfoRequest = RedPacketInfoRequest(number)
        return redPacketApiRepository.getGiftInfoAndStatus(giftInfoRequest)
    }

    /**
     * An unknown session type returns an Observable that fails on subscribe rather than throwing
     * here, so callers see it in their error path.
     */
    fun getGiftInfoDetails(number: Long, sessionType: Int): Observable<RedPacketDetailData> {
        return when {
            sessionType == SessionTypeEnum.P2P.value -> getP2pGiftInfoDetails(number)
            sessionType == SessionTypeEnum.Team.value -> getTeamGiftInfoDetails(number)
            else -> Observable.error(IllegalArgumentException("sessionType异常，sessionType=$sessionType"))
        }
    }
}
