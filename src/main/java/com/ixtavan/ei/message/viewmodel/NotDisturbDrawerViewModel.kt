/*
 * Keeps the list of recent contacts that belong to the do-not-disturb drawer and publishes it to
 * the UI through LiveData. initData loads contacts once from the repository, filters them and
 * fills drawerRecentContacts. registerObservers(true) then hooks NIM callbacks that merge new
 * contacts, update send status, drop deletions and trigger refreshes on team or receipt changes.
 * Every list change ends in notifyDataSetChanged, which can sort and then posts the shared list
 * and an empty-page flag, while a status change posts only a row index. onCleared disposes the
 * load subscription and unregisters the same observers.
 */
package com.ixtavan.ei.message.viewmodel

import android.annotation.SuppressLint
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.IMessageRepository
import com.ixtavan.ei.message.MessageRepository
import com.ixtavan.ei.message.MessageService
import com.ixtavan.ei.message.utils.MessageUtils
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team

import io.reactivex.disposables.CompositeDisposable

class NotDisturbDrawerViewModel : ViewModel() {

    private val TAG = "NotDisturbDrawerViewMod"

    /**
     * Holds the initData subscription so onCleared can cancel it.
     */
    private val mDispose = CompositeDisposable()
    private val recentContactRepository: IMessageRepository = MessageRepository.getInstance()
    /**
     * Working list changed in place by initData and every observer; postValue hands this same
     * instance to dataSourceLiveData without copying it.
     */
    var drawerRecentContacts = arrayListOf<RecentContact>()

    val dataSourceLiveData: MutableLiveData<MutableList<RecentContact>> = MutableLiveData()
    /**
     * Index of one row whose send status changed, for a partial refresh instead of reposting the
     * whole list.
     */
    val updateIndex: MutableLiveData<Int> = MutableLiveData()
    val showEmptyPage: MutableLiveData<Boolean> = MutableLiveData()


    // 最近联系人的消息变化
    private val messageObserver = object : Observer<List<RecentContact>> {
        override fun onEvent(recentContacts: List<RecentContact>) {
            Blog.d(TAG, "observeRecentContact count:" + recentContacts.size)
            // Copied because the incoming list is read-only and the filter removes entries in
            // place.
            val mutableList = recentContacts.toMutableList()
            filterDrawerSession(mutableList)
            onRecentContactChanged(mutableList)
        }
    }

    /**
     * Removes contacts for which isDrawerGroupSession is false, and team sessions where
     * queryTeamBlock returns no team or a team that is not the user's; a null team counts as not
     * mine. The iterator is used so that removing during the loop does not throw.
     */
    private fun filterDrawerSession(mutableList: MutableList<RecentContact>) {
        val iterator = mutableList.iterator()

        while (iterator.hasNext()) {
            val next = iterator.next()
            val contactId = next.contactId
            // 消息免打扰
            if (!SessionGroupHelper.isDrawerGroupSession(contactId)) {
                iterator.remove()
                continue
            }
            // 已经不在群里
            if (next.sessionType == SessionTypeEnum.Team) {
                // 如果未加入
                val isMyTeam = NIMClient.getService(TeamService::class.java)
                    .queryTeamBlock(next.contactId)?.isMyTeam ?: false
                if (!isMyTeam) {
                    // 清除掉这个消息
                    Blog.d(TAG, "hideNotMyTeamContact hide teamId:${next.contactId}")
                    iterator.remove()
                }
            }
        }
    }
    // 最近联系人的消息发送状态变化
    private val statusObserver = Observer { message: IMMessage ->
        val index = getItemIndex(message.uuid)
        // Matches on the contact's latest message id, so only a row whose last message is this
        // message changes; -1 from getItemIndex skips the update. The list is not resorted.
        if (index >= 0 && index < drawerRecentContacts.size) {
            val item = drawerRecentContacts[index]
            item.msgStatus = message.status
            refreshViewHolderByIndex(index)
        }
        Blog.d(
            TAG,
            "statusObserver called with: message = [" + message.getUuid() + "],index=" + index
        )
    }

    // 删除最近联系人
    private val deleteObserver = Observer<RecentContact> { recentContact: RecentContact? ->
        Blog.d(TAG, "deleteObserver,id=${recentContact?.getContactId()}")
        // A non-null contact removes the first entry with the same id and session type, and the
        // break stops iteration right after the list is modified. A null contact clears the whole
        // list.
        recentContact?.apply {
            for (item in drawerRecentContacts) {
                if (TextUtils.equals(
                        item.contactId,
                        recentContact.contactId
                    ) && item.sessionType == recentContact.sessionType
                ) {
                    drawerRecentContacts.remove(item)
                    notifyDataSetChanged()
                    break
                }
            }
        } ?: drawerRecentContacts.clear().also { notifyDataSetChanged() }
    }

    private val teamDataChangedObserver = object : TeamDataChangedObserver {
        override fun onUpdateTeams(teams: List<Team>) {
            Blog.d(TAG,"teamDataChangedObserver notifyDataSetChanged")
            // Resorts and reposts the list so that team changes show. onRemoveTeam only logs.
            notifyDataSetChanged()
        }

        override fun onRemoveTeam(team: Team) {
            Blog.d(TAG,"onRemoveTeam")
        }
    }

    /**
     * 消息接收已读
     */
    private val messageReceiptObserver = Observer<List<MessageReceipt>> {
        // Receipts change read state but not order, so the list is reposted without sorting.
        notifyDataSetChanged(false)
    }

    /**
     * Linear scan by recent message id; returns -1 when no entry matches.
     */
    private fun getItemIndex(uuid: String): Int {
        for (i in 0 until drawerRecentContacts.size) {
            val item = drawerRecentContacts[i]
            if (TextUtils.equals(item.recentMessageId, uuid)) {
                return i
            }
        }
        return -1
    }

    private fun onRecentContactChanged(recentContacts: List<RecentContact>) {
        Blog.d(TAG,"onRecentContactChanged: ")
        // Each incoming contact replaces any entry with the same contactId and session type, or is
        // appended. For example, [A, B] with incoming [B'] becomes [A, B']. Append position does
        // not matter because notifyDataSetChanged sorts afterward.
        for (r in recentContacts) {
            var index = -1
            for (i in 0 until drawerRecentContacts.size) {
                if (r.contactId == drawerRecentContacts[i].contactId && r.sessionType ==
                    drawerRecentContacts[i].sessionType
                ) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                drawerRecentContacts.removeAt(index)
            }
            drawerRecentContacts.add(r)

        }

        notifyDataSetChanged()
    }

    /**
     * 界面刷新
     */
    private fun refreshViewHolderByIndex(index: Int) {
        // postValue allows calls off the main thread; if several indexes are posted before
        // delivery, only the last one arrives.
        updateIndex.postValue(index)
    }

    /**
     * 查询消息免打扰的session
     */
    @SuppressLint("CheckResult")
    fun initData() {
        var flowableObserverOnMain = recentContactRepository.queryRecentContacts().ioToMain()
            .doOnNext {
                // A null or empty result leaves the current list unchanged, but the subscriber
                // still reposts it.
                if (it.isNullOrEmpty()) {
                    return@doOnNext
                }
                // Filters the emitted list in place before it replaces the drawer list's contents.
                filterDrawerSession(it)
                drawerRecentContacts.clear()
                drawerRecentContacts.addAll(it)
            }
            .subscribe({
                    notifyDataSetChanged()
            }, {
                Blog.d(TAG,"initData failed:"+it.message)
                it.printStackTrace()
            })
        flowableObserverOnMain.addTo(mDispose)
    }

    fun notifyDataSetChanged(isSort: Boolean = true) {
        if (isSort) {
            MessageUtils.sortRecentContacts(drawerRecentContacts)
        }
        // The empty flag is posted before the list, both from the same current contents.
        showEmptyPage.postValue(drawerRecentContacts.isEmpty())
        dataSourceLiveData.postValue(drawerRecentContacts)
    }

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
        // Unregisters the same observer instances that registerObservers(true) added.
        registerObservers(false)
    }

    fun registerObservers(register: Boolean) {
        val service: MessageService = MessageService.getInstance()
        service.observeRecentContact(messageObserver, register)
        service.observeMsgStatus(statusObserver, register)
        service.observeRecentContactDeleted(deleteObserver, register)
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver,register)
        // 已读回执
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register)
        }
    }
}
