/*
 * Drives one video meeting session by forwarding its queries and actions to a MessageManager,
 * which is obtained by casting the binder of a service that ServiceManager starts. One constructor
 * creates a session as speaker with a generated id; the other joins an existing session id as
 * participant. Both constructors build an EnterInfoModel and start the service. When the service
 * connects, the model is handed to the manager. load() and the connection may happen in either
 * order: whichever comes second triggers sessionManager.load. While unconnected, sessionManager is
 * null, so actions do nothing, some getters fall back to enterInfoModel, and the others throw
 * NullPointerException.
 */
package com.zenberix.live.videomeeting.session

import android.app.Application
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.callback.Reason
import com.zenberix.live.videomeeting.messagemanager.MessageManager
import com.zenberix.live.videomeeting.model.EnterInfoModel
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.service.ServiceManager
import com.zenberix.live.videomeeting.utils.LPJsonUtil

class   SessionImpl : SessionBaseCallback {

    private val TAG = SessionImpl::class.java.simpleName
    private var serviceManager: ServiceManager? = null
    var sessionManager: MessageManager? = null
    /**
     * Becomes true once the binder arrives, and stays true afterwards. load() checks it to decide
     * whether it can load at once or must leave that to onServiceConnected.
     */
    private var isServiceStart = false
    //是否加载画面
    private var isLoad = false
    /**
     * Assigned in both constructors, and possibly replaced later by the model that builder passes
     * to its callback.
     */
    lateinit var enterInfoModel: EnterInfoModel

    private val application: Application

    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            isServiceStart = true
            // The binder is cast directly, so the service must return an object that is a
            // MessageManager.
            sessionManager = binder as MessageManager
            // Gives the manager the entry data along with a callback that replaces enterInfoModel
            // with the model it reports.
            sessionManager?.builder(enterInfoModel) { enterInfoModel = it }
            // Covers the case where load() ran before the connection existed and therefore could
            // not load itself.
            if (isLoad) {
                sessionManager?.load(this@SessionImpl)
            }
        }
    }

    /**
     * 开启会话
     * @param application Application
     * @param partnerId String
     * @param sessionType Int
     * @param speaker SessionUserModel
     * @param userList List<SessionUserModel>
     * @param extension Map<String, Any>
     * @param jobNumber String
     */

    constructor(
        application: Application,
        partnerId: String,
        sessionType: Int,
        speaker: SessionUserModel,
        userList: List<SessionUserModel>,
        extension: Map<String, Any>,
        jobNumber: String
    ) {
        this.application = application
        // serviceConnection is registered here, so onServiceConnected is the only place that sets
        // sessionManager.
        serviceManager = ServiceManager(application, serviceConnection)
        serviceManager?.startService()
        // Creator entry: speaker role, a fresh id built from jobNumber, the caller's user list and
        // extension, and no invite number.
        enterInfoModel = EnterInfoModel(
            partnerId,
            sessionType,
            speaker,
            UserRole.Speaker.type,
            createSessionId(jobNumber),
            userList,
            null,
            extension,
            jobNumber
        )
        ZenbeRixLog.start()
        ZenbeRixLog.i(
            TAG,
            "---------------> Create Session")
    }


    /**
     * 加入会话
     * @param application Application
     * @param partnerId String
     * @param sessionType Int
     * @param sessionId String
     * @param mySelf SessionUserModel
     * @param inviteUserNumber String
     */
    constructor(
        application: Application,
        partnerId: String,
        sessionType: Int,
        sessionId: String,
        mySelf: SessionUserModel,
        inviteUserNumber: String
    ) {
        this.application = application
        // Null cid, avatar and name become empty strings before the participant model is built.
        mySelf.cid ?: run {mySelf.cid = ""}
        mySelf.avatar ?: run{ mySelf.avatar = ""}
        mySelf.name ?: run{ mySelf.name = ""}
        // Joiner entry: participant role, the given session id, an empty user list, the inviter's
        // number, and no extension or job number.
        enterInfoModel = EnterInfoModel(
            partnerId,
            sessionType,
            mySelf,
            UserRole.Participant.type,
            sessionId,
            ArrayList(),
            inviteUserNumber,
            null,
            null
        )
        serviceManager = ServiceManager(application, serviceConnection)
        serviceManager?.startService()
        ZenbeRixLog.start()
        ZenbeRixLog.i(
            TAG,
            "---------------> Join Session")
    }

    /**
     * Keeps the millisecond clock string from index 7 and appends customerNumber minus its first
     * two characters. For example, 12345678901 with "AB1234" gives "8901" + "1234" = "89011234". A
     * customerNumber shorter than two characters makes substring throw.
     */
    private fun createSessionId(customerNumber: String?): String {
        return StringBuilder()
            .append(System.currentTimeMillis().toString().substring(7))
            .append(customerNumber?.substring(2))
            .toString()
    }

    override fun sessionToString(): String {
        // Throws NullPointerException if the service is not connected or the manager returns no
        // extension.
        return LPJsonUtil.toJson(sessionManager?.getSessionExtension()!!).toString()
    }

    override val userList: List<SessionUserModel> get() {
        return sessionManager?.getUserList()!!
    }

    override val userRole: Int get() {
        // Before connection, this reports the role chosen by the constructor that was used.
        return sessionManager?.getUserRole() ?: enterInfoModel.userRole

    }

    override fun addUsersToSession(users: List<SessionUserModel>) {
        sessionManager?.addUsersToSession(users)
    }

    override val isWhisperSession: Boolean get() {
        // Throws NullPointerException until the service is connected.
        return sessionManager?.isWhisperSession()!!
    }

    override val sessionType: Int get() {
        return enterInfoModel.sessionType
    }

    override val extension: Map<String, Any>? get() {
        return sessionManager?.getSessionExtension()
    }

    override val sessionId: String get() {
        // Falls back to the generated or joined id from enterInfoModel until the manager supplies
        // one.
        return sessionManager?.getSessionId() ?: enterInfoModel.sessionId

    }

    override val mySelfModel: SessionUserModel get() {
        return sessionManager?.getMySelf() ?: enterInfoModel.mySelf
    }

    override fun removeUsersToSession(userList: List<SessionUserModel>) {
        ZenbeRixLog.i(
            TAG,
            "removeUsersToSession ${LPJsonUtil.toJson(userList)}")
        // Uses the manager's session id, not enterInfoModel's, and throws NullPointerException if
        // the manager has none.
        sessionManager?.removeUserList(sessionManager?.getSessionId()!!, userList)
    }

    override fun updateUserBusyStatus(
        sessionId: String,
        number: String,
        callback: (obj: Map<String, Any>) -> Unit
    ) {
        sessionManager?.updateUserBusyStatus(sessionId, number, callback)

    }

    /**
     * Besides asking the manager to release, this clears every callback field and sessionJoinTime
     * so no stored listener is invoked afterwards. sessionManager itself is kept.
     */
    override fun release() {
        sessionManager?.activityRelease()
        onAddUserToSessionCallback = null
        onAddUserToSessionResultCallback = null
        onJoinSessionCallback = null
        onSessionStateChangeCallback = null
        onSpeakerUpdateCallback = null
        onCreateSessionCallback = null
        onReInviteUserCallback = null
        loadSuccess = null
        loadFailed = null
        controlAudioCallback = null
        controlVideoCallback = null
        userListChangeCallback = null
        restoreOnLineCallback = null
        globalViewUserListCallback = null
        clickAnswerCallback = null
        sessionJoinTime = null
        myStateCallback = null
        meetingToastCallback = null
        endSessionCallback = null
        onUsersChangeCallback = null
        onPermissionCallback = null
        showAdministerCallback = null
        speakerCallback = null
    }

    override fun endSession() {
        ZenbeRixLog.i(TAG, "endSession")
        // Only notifies the listener; the manager is not told. Ending through the manager goes
        // through sessionEnd.
        endSessionCallback?.invoke()
    }

    fun load() {
        // Sets the SDK-wide flag even if the service has not connected yet.
        WzzbVideoMeetingSDK.isInSession = true
        isLoad = true
        if (isServiceStart) {
            sessionManager?.load(this)
        }

    }

    fun sessionEnd(userId: Long, reason: Reason, force: Boolean = false) {
        sessionManager?.sessionEnd(userId, reason, force)
    }

    fun reInviteUser(userModel: SessionUserModel) {
        sessionManager?.reInviteUser(userModel)
    }

    fun removeMySelfModel() {
        sessionManager?.removeMySelfModel()
    }

    fun setMySelfModel(sessionUserModel: SessionUserModel) {
        sessionManager?.setMySelfModel(sessionUserModel)
    }

    fun getDevice() = sessionManager?.getDevice()

    /**
     * Unlike getDevice and getRecorder, which return null, this throws NullPointerException when
     * unconnected.
     */
    fun getPlayer() = sessionManager?.getPlayer() ?: throw NullPointerException()

    fun getRecorder() = sessionManager?.getRecorder()

    fun updateBusyStatus(sessionId: String, number: String) {
        sessionManager?.updateBusyStatus(sessionId, number)
    }

    fun getInviteUserNumber() = sessionManager?.getInviteUserNumber()

    /**
     * Counts users whose videoOn is true, and throws NullPointerException when unconnected.
     */
    fun getOpenVideoUserNumber() = sessionManager?.getUserList()?.filter { it.videoOn }!!.size

    fun sessionStart() {
        sessionManager?.sessionStart()
    }

    fun inviteUser() {
        ZenbeRixLog.i(TAG, "inviteUser")
        // Arguments are evaluated only if the callback is set. The NullPointerException checks
        // therefore apply only when a listener is present. The listener receives the id, the
        // Session.maxSupportCalls limit and the current list.
        onAddUserToSessionCallback?.onAddUsersToSession(
            (sessionManager?.getSessionId() ?: throw NullPointerException()),
            Session.maxSupportCalls,
            (sessionManager?.getUserList() ?: throw NullPointerException())
        )
    }

    fun getSessionServer() = sessionManager?.getSessionServer()

}
