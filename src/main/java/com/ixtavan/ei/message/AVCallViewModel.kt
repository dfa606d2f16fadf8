package com.ixtavan.ei.message

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.message.data.repo.AVCallApiRepository
import com.ixtavan.ei.message.data.vo.AVCallCreateRequest
import com.ixtavan.ei.message.data.vo.SendResult
import io.reactivex.Observable

/**
 * The call screen's server side: tells the invitees (through the server's call message) that a call
 * session was created for them.
 */
class AVCallViewModel(private val avCallApiRepository: AVCallApiRepository) : BaseViewModel() {

    fun sendCreateAVCallMsg(request: AVCallCreateRequest): Observable<SendResult> =
        avCallApiRepository.sendCreateAVCallMsg(request)
}
