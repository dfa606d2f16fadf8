package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.ei.message.data.vo.MessageClearRequest
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest

import g.c.i_2

/**
 * Only getServiceNumMenu has a typed result; the other calls return Any.
 */
interface IChatApiRepository {

    fun getServiceNumMenu(request: ServiceNumMenuRequest): i_2<ServiceNumMenuInfoResponse>

    fun getServiceNumMessage(request: ServiceNumMessageRequest): i_2<Any>

    fun messageForceRevoke(request: MessageForceRevokeRequest): i_2<Any>

    fun messageClear(request: MessageClearRequest): i_2<Any>

    /**
     * The request type comes from the common data package, not from message.
     */
    fun sendMsgToUnActivated(request: SendMsgToUnActivatedRequest): i_2<Any>
}
