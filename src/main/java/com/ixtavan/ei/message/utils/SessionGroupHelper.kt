package com.ixtavan.ei.message.utils

import android.annotation.SuppressLint
import androidx.collection.ArrayMap
import com.ixtavan.ei.common.event.SessionGroupChangeEvent
import com.ixtavan.ei.common.view.SwitchButton
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.repo.SessionGroupApiRepository
import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.ei.message.data.vo.Session
import com.ixtavan.ei.message.data.vo.SessionAllTypeEnum
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.session.SessionGroupManager
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/**
 * The session groups as last fetched from the server (kept by SessionGroupManager), and the unread
 * counts per group. Group types (SessionGroupResponse): 1 the message box (drawer), which shows as no
 * tab, 2 "handle later", 3 personal chats, 4 custom; the tabs start with "all" (-1).
 */
object SessionGroupHelper {

    private const val TAG = "SessionGroupHelper"
    const val GROUP_TYPE_DRAWER = SessionGroupResponse.SESSION_GROUP_TYPE_DRAWER
    private const val SP_UNREAD = "session_group_unread"

    @JvmStatic
    fun getSessionGroup(): SessionGroup = SessionGroupManager.instance.sessionGroup

    @JvmStatic
    fun saveSessionGroupOnly(sessionGroup: SessionGroup) {
        SessionGroupManager.instance.sessionGroup = sessionGroup
    }

    /** Fetches the groups, saves them and tells the message tab (changeType as the event's). */
    @SuppressLint("CheckResult")
    @JvmStatic
    @JvmOverloads
    fun refreshFromServer(changeType: Int = SessionGroupChangeEvent.REFRESH_ALL_GROUP, onDone: (() -> Unit)? = null) {
        SessionGroupApiRepository.INSTANCE.getSessionGroup().ioToMain().subscribe({
            saveSessionGroupOnly(it)
            EventBus.getDefault().post(SessionGroupChangeEvent(changeType))
            onDone?.invoke()
        }, {
            Blog.e(TAG, "refreshFromServer failed:${it.message}")
            onDone?.invoke()
        })
    }

    /** The groups shown as tabs: grouping on, visible, no drawer, by order number. */
    @JvmStatic
    fun getTabTitleFromLocal(): List<SingleGroup> {
        val group = getSessionGroup()
        if (group.groupEnable != SessionGroupResponse.SESSION_GROUP_ON) return emptyList()
        val all = SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_ALL, SessionGroupResponse.SESSION_GROUP_ID_ALL,
            SessionGroupResponse.SESSION_GROUP_NAME_ALL, SessionGroupResponse.SESSION_GROUP_ORDER_NUMBER_ALL, null, 1)
        return listOf(all) + group.groupList.filter { it.visible == SessionGroupResponse.SESSION_GROUP_TAB_VISIBLE && it.groupType != GROUP_TYPE_DRAWER }
            .sortedBy { it.orderNumber.toIntOrNull() ?: Int.MAX_VALUE }
    }

    @JvmStatic
    fun getGroupById(id: String?): SingleGroup? = getSessionGroup().groupList.firstOrNull { it.id == id }

    /** The id of another group already named [name], or "-1". */
    @JvmStatic
    fun checkDuplicateGroupName(name: String, currentGroupId: String?): String {
        return getSessionGroup().groupList.firstOrNull { it.name == name && it.id != currentGroupId }?.id ?: "-1"
    }

    /** The order number after the last group's. */
    @JvmStatic
    fun getGroupMaxOrderNumber(): String {
        val max = getSessionGroup().groupList.maxOfOrNull { it.orderNumber.toIntOrNull() ?: 0 } ?: 0
        return (max + 1).toString()
    }

    private fun getDrawerGroup(): SingleGroup? = getSessionGroup().groupList.firstOrNull { it.groupType == GROUP_TYPE_DRAWER }

    @JvmStatic
    fun isDrawerGroupSession(sessionId: String?): Boolean {
        return getDrawerGroup()?.sessionList?.any { it.sessionId == sessionId } ?: false
    }

    /** The switch being put back after a failed request. */
    private var revertingSwitch: SwitchButton? = null

    /**
     * Puts the session into the message box (switch on) or takes it out, on the server and then
     * locally; on failure the switch goes back.
     */
    @JvmStatic
    fun operateSessionInDrawer(sessionId: String, type: SessionTypeEnum, switchButton: SwitchButton, disposable: CompositeDisposable) {
        // Putting the switch back fires its listener, which calls here again: that call sends nothing.
        if (switchButton === revertingSwitch) return
        val drawer = getDrawerGroup() ?: return
        val add = switchButton.isChecked
        val sessionType = if (type == SessionTypeEnum.Team) SessionAllTypeEnum.TEAM.type.toInt() else SessionAllTypeEnum.PERSON.type.toInt()
        val request = AddOrRemoveSessionRequest(drawer.id, listOf(Session(sessionId, sessionType)))
        val repo = SessionGroupApiRepository.INSTANCE
        (if (add) repo.addSession(request) else repo.removeSession(request)).ioToMain().subscribe({
            refreshFromServer()
        }, {
            revertingSwitch = switchButton
            switchButton.isChecked = !add
            revertingSwitch = null
        }).addTo(disposable)
    }

    @JvmStatic
    fun saveSessionGroupUnreadMsgMap(map: Map<String, Int>) {
        val editor = AppConfig.application.getSharedPreferences(SP_UNREAD, 0).edit().clear()
        map.forEach { (k, v) -> editor.putInt(k, v) }
        editor.apply()
    }

    @JvmStatic
    fun getSessionGroupUnreadMsgMap(): ArrayMap<String, Int> {
        val result = ArrayMap<String, Int>()
        AppConfig.application.getSharedPreferences(SP_UNREAD, 0).all.forEach { (k, v) -> if (v is Int) result[k] = v }
        return result
    }
}
