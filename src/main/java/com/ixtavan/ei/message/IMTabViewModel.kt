package com.ixtavan.ei.message

import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.ixtavan.ei.common.data.vo.ApproveInfo
import com.ixtavan.ei.common.event.UnreadMsgMapEvent
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.repo.ApproveInfoApiRepository
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.session.NotDisturbDrawerRecentContact
import com.ixtavan.ei.message.utils.MessageUtils
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.model.Team
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

/**
 * The message tab's sessions. [items] holds every recent session (those in the message box are
 * folded into one entry that stands for the box); [currentItems] is what the list shows: the
 * sessions of [currentGroup], on top first, then the newest first.
 */
class IMTabViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "IMTabViewModel"
        /** Custom notification type the server sends when the session groups change. */
        const val NOTIFICATION_SESSION_GROUP = "sessionGroup"
    }

    private val recentContactRepository: IMessageRepository = MessageRepository.getInstance()

    /** Every recent session, the message box folded. */
    val items = ArrayList<RecentContact>()

    /** The sessions shown: those of the current group. The adapter and the swipe menu share it. */
    val currentItems = ArrayList<RecentContact>()

    private val drawerContacts = ArrayList<RecentContact>()

    /**
     * Sessions the observer brought while the load's query ran. The query may have read the store
     * before them, so they are put back over its answer.
     */
    private var changedWhileLoading: MutableList<RecentContact>? = null

    var currentGroup: SingleGroup = SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_ALL, SessionGroupResponse.SESSION_GROUP_ID_ALL)

    /** Sessions in the "handle later" group that are in the list. */
    var handleLaterGroupSessionNumber = 0
        private set

    val recentContactList: MutableLiveData<List<RecentContact>> = MutableLiveData()
    val updateRecentContact: MutableLiveData<Int> = MutableLiveData()

    private val messageObserver = Observer<List<RecentContact>> { recentContacts ->
        onRecentContactChanged(recentContacts)
    }

    private val statusObserver = Observer<IMMessage> { message ->
        val index = currentItems.indexOfFirst { TextUtils.equals(it.recentMessageId, message.uuid) }
        if (index >= 0) {
            currentItems[index].msgStatus = message.status
            updateRecentContact.postValue(index)
        }
    }

    private val deleteObserver = Observer<RecentContact> { recent ->
        if (recent == null) {
            items.clear()
            drawerContacts.clear()
        } else {
            items.removeAll { it.contactId == recent.contactId && it.sessionType == recent.sessionType }
            drawerContacts.removeAll { it.contactId == recent.contactId && it.sessionType == recent.sessionType }
            foldDrawer()
        }
        updateUnreadCount()
        notifyDataSetChanged()
    }

    private val teamDataChangedObserver = object : TeamDataChangedObserver {
        override fun onUpdateTeams(teams: List<Team>) {
            notifyDataSetChanged()
        }

        override fun onRemoveTeam(team: Team) {
            notifyDataSetChanged()
        }
    }

    /** A sender's info landed after his row was drawn with his id: the rows read the names again. */
    private val userInfoObserver = UserInfoObserver { notifyDataSetChangedCurrent(false) }

    init {
        // The groups may have changed while the app was away: the tabs start from the server's.
        SessionGroupHelper.refreshFromServer()
    }

    fun registerObservers(register: Boolean) {
        val service = MessageService.getInstance()
        service.observeRecentContact(messageObserver, register)
        service.observeMsgStatus(statusObserver, register)
        service.observeRecentContactDeleted(deleteObserver, register)
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, register)
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
    }

    /** Loads the sessions once; answers on the main thread with what the list shows. */
    fun loadMessages(): Observable<List<RecentContact>> {
        changedWhileLoading = ArrayList()
        return recentContactRepository.queryRecentContacts().toObservable().ioToMain().map { list ->
            items.clear()
            drawerContacts.clear()
            list.forEach { add(it) }
            changedWhileLoading?.forEach { replace(it) }
            changedWhileLoading = null
            foldDrawer()
            items
        }
    }

    private fun add(recent: RecentContact) {
        if (SessionGroupHelper.isDrawerGroupSession(recent.contactId)) {
            drawerContacts.add(recent)
        } else {
            items.add(recent)
        }
    }

    /** Puts [r] in place of the session's earlier entry. */
    private fun replace(r: RecentContact) {
        items.removeAll { it.contactId == r.contactId && it.sessionType == r.sessionType }
        drawerContacts.removeAll { it.contactId == r.contactId && it.sessionType == r.sessionType }
        add(r)
    }

    /** Replaces the message-box entry by one for the newest session in the box. */
    private fun foldDrawer() {
        items.removeAll { it is NotDisturbDrawerRecentContact }
        if (drawerContacts.isNotEmpty()) {
            MessageUtils.sortRecentContacts(drawerContacts)
            items.add(NotDisturbDrawerRecentContact(drawerContacts[0], drawerContacts.any { it.unreadCount > 0 }))
        }
    }

    private fun onRecentContactChanged(recentContacts: List<RecentContact>) {
        changedWhileLoading?.addAll(recentContacts)
        recentContacts.forEach { replace(it) }
        foldDrawer()
        updateUnreadCount()
        notifyDataSetChanged()
    }

    /** Refilters and sorts the list for the current group and publishes it. */
    fun notifyDataSetChanged() {
        currentItems.clear()
        currentItems.addAll(filter(items, currentGroup))
        MessageUtils.sortRecentContacts(currentItems)
        recentContactList.postValue(currentItems)
    }

    /** Publishes the list again, sorted first when [sort]. */
    fun notifyDataSetChangedCurrent(sort: Boolean) {
        if (sort) {
            MessageUtils.sortRecentContacts(currentItems)
        }
        recentContactList.postValue(currentItems)
    }

    private fun filter(all: List<RecentContact>, group: SingleGroup): List<RecentContact> {
        return when (group.groupType) {
            SessionGroupResponse.SESSION_GROUP_TYPE_ALL -> all
            SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR -> all.filter { it.sessionType == SessionTypeEnum.P2P }
            else -> {
                val ids = group.sessionList?.map { it.sessionId }?.toSet() ?: emptySet()
                all.filter { ids.contains(it.contactId) }
            }
        }
    }

    /**
     * Counts the unread messages per group (personal chats under "-2") and the sessions of the
     * "handle later" group, and posts the counts for the tabs. "All" gets none: its tab is not
     * updated in place, and the Messages badge counts everything.
     */
    fun updateUnreadCount() {
        val map = ArrayMap<String, Int>()
        var handleLater = 0
        for (group in SessionGroupHelper.getTabTitleFromLocal().filter { it.groupType != SessionGroupResponse.SESSION_GROUP_TYPE_ALL }) {
            val sessions = filter(items, group)
            val key = if (group.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR) SessionGroupResponse.SESSION_GROUP_ID_PERSONAL_CHAT else group.id
            map[key] = sessions.sumOf { it.unreadCount }
            if (group.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER) {
                handleLater = sessions.size
            }
        }
        handleLaterGroupSessionNumber = handleLater
        EventBus.getDefault().post(UnreadMsgMapEvent(map))
    }

    /** The session groups changed on the server: fetch them again. */
    fun onIncomingCustomNotification(notification: CustomNotification) {
        val content = notification.content ?: return
        try {
            val json = JSON.parseObject(content)
            if (json.getString("type") == NOTIFICATION_SESSION_GROUP) {
                SessionGroupHelper.refreshFromServer(json.getIntValue("changeType")) {
                    items.clear()
                    drawerContacts.clear()
                    loadMessages().subscribe({ notifyDataSetChanged() }, { it.printStackTrace() }).addTo(mDisposable)
                }
            }
        } catch (e: Exception) {
            Blog.e(TAG, "onIncomingCustomNotification: ${e.message}")
        }
    }

    /** Loads the remark names and frequent-contact marks of the current user. */
    fun getPersons() {
        AuthManager.instance.getPersonsForObservable().ioToMain().subscribe({
            Blog.d(TAG, "getPersons: ${it.size}")
            notifyDataSetChangedCurrent(false)
        }, { it.printStackTrace() }).addTo(mDisposable)
    }

    fun getApproveInfo(): Observable<ApproveInfo> {
        return ApproveInfoApiRepository.instance.getApproveInfo()
    }
}
