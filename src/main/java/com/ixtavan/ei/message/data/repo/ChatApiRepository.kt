package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.ChatApi
import com.ixtavan.ei.message.data.vo.MessageClearRequest
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest
import g.c.i_2

class ChatApiRepository : IChatApiRepository {

    companion object {
        /**
         * Typed as the interface, so callers depend only on IChatApiRepository; created once, on
         * first access.
         */
        val instance: IChatApiRepository by lazy { ChatApiRepository() }
    }

    private val chatApi by lazy{
        BackendService.getInstance().createService(ChatApi::class.java)
    }

    override fun getServiceNumMenu(bean: ServiceNumMenuRequest): i_2<ServiceNumMenuInfoResponse> {
        return chatApi.getServiceNumMenu(bean).l(ApiTransformer())
            .V { it.data }
    }

    override fun getServiceNumMessage(bean: ServiceNumMessageRequest): i_2<Any> {
        return chatApi.getServiceNumMessage(bean).l(ApiTransformer()).V {
            it.data
        }
    }

    override fun messageClear(bean: MessageClearRequest): i_2<Any> {
        // Unlike the other calls here, no `.V { it.data }` step follows, so the ApiTransformer
        // result is returned as it is.
        return chatApi.messageClear(bean).l(ApiTransformer())
    }

    override fun messageForceRevoke(bean: MessageForceRevokeRequest): i_2<Any> {
        // Like messageClear, this returns the result without the `.V { it.data }` step.
        return chatApi.messageForceRevoke(bean).l(ApiTransformer())
    }

    override fun sendMsgToUnActivated(bean: SendMsgToUnActivatedRequest): i_2<Any> {
        return chatApi.sendMsgToUnActivated(bean).l(ApiTransformer()).V {
            it.data
        }
    }


}
