/*
 * Wraps the red packet repository for the dialog. Each call builds a RedPacketInfoRequest from the
 * packet id and returns the repository's Observable as it is, leaving subscription, threading and
 * disposal to the caller.
 */
package com.netease.nim.demo.session.redpacket

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository
import com.ixtavan.ei.message.data.vo.RedPacketGrabResult
import com.ixtavan.ei.message.data.vo.RedPacketInfo
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest

import io.reactivex.Observable
class RedPacketDialogViewModel(private val redPacketApiRepository: IRedPacketApiRepository) :
    BaseViewModel() {

    fun getRedPack(redPacketId: Long): Observable<RedPacketInfo> {
        return redPacketApiRepository.getGiftInfoAndStatus(RedPacketInfoRequest(redPacketId))
    }

    fun grabRedPack(redPacketId: Long): Observable<RedPacketGrabResult> {
        return redPacketApiRepository.grabGift(RedPacketInfoRequest(redPacketId))
    }

}
