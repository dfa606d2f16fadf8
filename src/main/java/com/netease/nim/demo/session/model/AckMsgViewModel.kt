package com.netease.nim.demo.session.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo
import com.netease.nimlib.sdk.team.TeamService

/**
 * Who has read a read-receipt team message and who has not; fetched when the info screen opens
 * and again whenever a receipt of that message arrives. The screen and its two tabs share it.
 */
class AckMsgViewModel : ViewModel() {

    val teamMsgAckInfo: MutableLiveData<TeamMsgAckInfo> = MutableLiveData()

    private var message: IMMessage? = null

    private val receiptObserver = Observer<List<TeamMessageReceipt>> { receipts ->
        val current = message ?: return@Observer
        if (receipts.any { it.msgId == current.uuid }) fetch(current)
    }

    /** Only the first call for a message fetches and starts listening; later ones share its result. */
    fun init(message: IMMessage) {
        if (this.message?.uuid == message.uuid) return
        this.message = message
        NIMClient.getService(MsgServiceObserve::class.java).observeTeamMessageReceipt(receiptObserver, true)
        fetch(message)
    }

    private fun fetch(message: IMMessage) {
        NIMClient.getService(TeamService::class.java).fetchTeamMessageReceiptDetail(message)
            .setCallback(object : RequestCallbackWrapper<TeamMsgAckInfo>() {
                override fun onResult(code: Int, result: TeamMsgAckInfo?, exception: Throwable?) {
                    if (result != null) teamMsgAckInfo.postValue(result)
                }
            })
    }

    override fun onCleared() {
        NIMClient.getService(MsgServiceObserve::class.java).observeTeamMessageReceipt(receiptObserver, false)
    }
}
