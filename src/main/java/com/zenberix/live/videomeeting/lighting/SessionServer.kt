/*
 * Keeps a meeting session's shared state in a remote document store through one LTAgent. The store
 * holds a "sessions/<id>" document with a "sessionExtension" map, a "users" subcollection with one
 * document per participant keyed by number plus a reserved "speaker" document, and a
 * "sessions/<id>/remoteControl" channel for pushed messages. Writes use merge sets, updates,
 * deletes or batch writes; reads come from one query or from watches whose ids are kept so release
 * can unwatch them before disconnecting. The cid-stamping and will methods read
 * ltAgent.connectionId when called, so they capture whatever connection is current. Results passed
 * back to callers are posted to the main looper.
 */
package com.zenberix.live.videomeeting.lighting

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.infs.net.lightning.LTAgent
import com.zenberix.live.infs.net.lightning.model.BatchWriteDataModel
import com.zenberix.live.infs.net.lightning.model.Conditions
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.infs.net.lightning.model.EndPoint
import com.zenberix.live.infs.net.lightning.model.MakeWillReqModel
import com.zenberix.live.infs.net.lightning.model.ReqModel
import com.zenberix.live.infs.net.lightning.model.SetOption
import com.zenberix.live.infs.net.lightning.ref.CollectionRef
import com.zenberix.live.infs.net.ws.AppSocket
import com.zenberix.live.videomeeting.Constants
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.callback.protectedcallback.ConnectStatusCallback
import com.zenberix.live.videomeeting.model.RemoteControlListModel
import com.zenberix.live.videomeeting.model.RemoteControlModel
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.SpeakerModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.utils.LPJsonUtil

/**
 * Every method builds its references from the single ltAgent, so the connection set up by connect
 * is the one all reads, writes and watches use.
 */
class SessionServer {

    val TAG = SessionServer::class.java.simpleName
    var ltAgent = LTAgent()
    private val SESSIONS = "sessions"
    private val USERS = "users"
    private val REMOTECONTROL = "remoteControl"
    private val SPEAKER = "speaker"
    /**
     * Each holds the id returned by the matching watch call; release treats 0L as never watched
     * and skips that unwatch.
     */
    private var watchUserChangeId = 0L
    private var watchExtensionId = 0L
    private var watchSpeakerId = 0L

    /**
     * Shared by queryUserList and watchUserChange: at most 100 documents, sorted by userNumber
     * ascending.
     */
    private val conditions: Conditions = Conditions(
        limit = 100,
        order = arrayOf(
            arrayOf("userNumber", "ASC")
        )
    )

    /**
     * Overwritten by removeUserList and setUserList each time they run; it is used only inside
     * their loops.
     */
    private var collectionRef: CollectionRef? = null

    private fun patchSelfCid(
        sessionId: String,
        user: SessionUserModel
    ){
        // This changes the caller's object, so the caller's model keeps the new cid after the
        // call.
        user.cid = ltAgent.connectionId
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(user.number)
            .set(user, SetOption.MERGE, excludeFields = listOf("serverTime"))
    }


    private fun patchSpeakerCid(
        sessionId: String
    ){
        // Only cid is written, and with merge, so the speaker fields already stored stay as they
        // are.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(SPEAKER)
            .set(mapOf("cid" to ltAgent.connectionId),SetOption.MERGE, excludeFields = listOf("serverTime"))
    }


    /*
    *批量更新用户
    * */
    @Suppress("UNCHECKED_CAST")
    fun batchWatchUserList(
        sessionId: String,
        userList: List<SessionUserModel>,
        callback:()->Unit
    ){
        // One "patch" entry per user, keyed by the user's number; an empty userList gives an empty
        // batch.
        val list = mutableListOf<BatchWriteDataModel>().also {
            userList.forEach { user->
                it.add(BatchWriteDataModel("patch",user.number,user,null,listOf("serverTime")))
            }
        }

        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .batchWrite(list) {
                // The callback runs on the main thread once batchWrite reports back.
                Handler(Looper.getMainLooper()).post{
                    callback.invoke()
                }
            }
    }

    /*
    * 批量更新发言人信息
    * */
    fun batchWriteSpeaker(
        sessionId: String,
        user: SessionUserModel
    ){
        // The copy carries the Speaker role, so the caller's model keeps its own role.
        val userModel = user.copy()
        userModel.userRole = UserRole.Speaker.type
        val list = mutableListOf<BatchWriteDataModel>().also {
            it.add(BatchWriteDataModel("patch",userModel.number,userModel))
            // This entry is conditioned on speakerId equal to "0", the same value speakerMakeWill
            // stores, so it targets the speaker document only while it holds that value.
            it.add(
                BatchWriteDataModel("patch",SPEAKER, SpeakerModel(userModel.number,userModel.number), arrayOf(arrayOf("speakerId","=","0")))
            )
        }

        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .batchWrite(list)
    }

    /*
    * 连接灯塔服务
    * */
    internal fun connect(callback: () -> ConnectStatusCallback) {
        // The host comes from indexing LTHosts by the env enum's ordinal, so the array order must
        // follow the enum's declaration order.
        ltAgent.serverUrl = Constants.LTHosts[WzzbVideoMeetingSDK.env.ordinal]
        ltAgent.apply {
            // The handler sets itself to null inside the posted block, so once that block has run,
            // later errors are no longer forwarded; errors raised before then are each posted.
            agentError = {
                Handler(Looper.getMainLooper()).post {
                    // callback is a factory, called again for every event, so each event goes to
                    // whatever ConnectStatusCallback it returns at that moment.
                    callback().error(it.errCode, it.errMsg)
                    agentError = null
                }
            }
            // Only CONNECTED leads to success; other states are ignored, and every report of
            // CONNECTED calls success again.
            agentConnectionStatus = {
                if (it == AppSocket.State.CONNECTED) {
                    Handler(Looper.getMainLooper()).post {
                        callback().success()
                    }
                }
            }
            reportInfo = {
                ZenbeRixLog.i(TAG, it)
            }
        }
        // The handlers are installed before connecting, so events from the first connection
        // attempt reach them.
        ltAgent.connect()

    }

    /*
    * 获取cid
    * */
    val cid get() = ltAgent.connectionId

    /*
    * 离线遗嘱
    * */
    fun offLineMakeWill(
        sessionId: String,
        sessionUserModel: SessionUserModel
    ) {
        // The stored document gets this connection's cid first, so it matches the cid used in the
        // will's condition below.
        patchSelfCid(sessionId,sessionUserModel)
        val req = ReqModel()
        // The copy keeps the caller's model from being marked Offline, though patchSelfCid above
        // has already changed its cid.
        val userModel = sessionUserModel.copy()
        req.endPoint = EndPoint.PATCH
        userModel.status = UserState.Offline.type
        userModel.userRole = UserRole.Participant.type
        // A null connectionId becomes "", and the condition below then compares cid with "".
        userModel.cid = ltAgent.connectionId ?: ""
        // For session "s1" and user number "7", this targets "sessions/s1/users" key "7" with
        // status Offline and role Participant, conditioned on cid matching this connection's id,
        // so it aims only at the document still stamped by this connection.
        req.data = MakeWillReqModel(
            collectionName = "$SESSIONS/$sessionId/$USERS",
            key = userModel.number,
            value = userModel,
            conditions = arrayOf(
                arrayOf("cid", "=", userModel.cid ?: "")
            )
        )
        ltAgent.makeWill(req)
    }

    /*
    * 设置主持人遗嘱
    * */
    fun speakerMakeWill(
        sessionId: String
    ){
        // Same order as offLineMakeWill: stamp the speaker document's cid, then register a will
        // for that document.
        patchSpeakerCid(sessionId)
        val req = ReqModel()
        // The will value puts "0" back in both speaker fields; batchWriteSpeaker's condition
        // checks for that value.
        val speakerModel = SpeakerModel("0","0")
        req.endPoint = EndPoint.PATCH
        speakerModel.cid = ltAgent.connectionId ?: ""
        req.data = MakeWillReqModel(
            collectionName = "$SESSIONS/$sessionId/$USERS",
            key = SPEAKER,
            value = speakerModel,
            conditions = arrayOf(
                arrayOf("cid","=", speakerModel.cid)
            )
        )

        ltAgent.makeWill(req)
    }

    /*
    * 推送遥控列表
    * */
    fun pushControlList(
        sessionId: String,
        controlList: List<RemoteControlModel>
    ){
        // The whole list goes out as one message; watchRemoteControl unpacks it and delivers each
        // entry separately.
        val remoteControlListModel = RemoteControlListModel(controlList)
        ltAgent.channel("$SESSIONS/$sessionId/$REMOTECONTROL").push(remoteControlListModel)
    }

    /*
    * 查询用户列表
    * */
    fun queryUserList(
        sessionId: String,
        callback: (List<SessionUserModel>) -> Unit
    ) {
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .query(conditions) {snapshotList ->
                val introduceList = mutableListOf<SessionUserModel>()
                for (i in snapshotList.indices) {
                    ZenbeRixLog.i(TAG, "query user list documentSnaoshot = ${snapshotList[i].value} ")
                    // The speaker document and documents without a value are left out, so only
                    // participant documents are parsed.
                    if(snapshotList[i].name?.documentKey == SPEAKER || snapshotList[i].value == null)
                        continue
                    introduceList.add(
                        LPJsonUtil.fromJsonObject(
                            snapshotList[i].value!!,
                            SessionUserModel::class.java
                        )
                    )
                }
                // The parsed list is handed over on the main thread, possibly empty if every
                // document was skipped.
                Handler(Looper.getMainLooper()).post {
                    callback(introduceList)
                }
            }
    }


    /*
    * 释放资源
    * */
    fun release(sessionId: String) {
        // The three unwatches each build a new reference, and the ids are not reset afterwards.
        if (watchUserChangeId != 0L){
            ltAgent.collection(SESSIONS)
                .document(sessionId)
                .collection(USERS)
                .unwatch(watchUserChangeId)
        }

        if(watchExtensionId != 0L){
            ltAgent.collection(SESSIONS)
                .document(sessionId)
                .collection(USERS)
                .unwatch(watchExtensionId)
        }

        if (watchSpeakerId != 0L){
            ltAgent.collection(SESSIONS)
                .document(sessionId)
                .collection(USERS)
                .unwatch(watchSpeakerId)
        }
        // Disconnecting comes last, so the unwatch requests are issued while the connection is
        // still open.
        ltAgent.disconnect()
    }

    /*
    * 删除单个用户信息
    * */
    fun removeUser(sessionId: String, user: SessionUserModel) {
        // The delete callback is empty, so success or failure is not reported to the caller.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(user.number)
            .delete {
            }
    }

    /*
    * 删除列表中用户信息
    * */
    fun removeUserList(sessionId: String, userList: List<SessionUserModel>){
        collectionRef =  ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)

        // One delete per user, not batched; an empty list sends nothing.
        for (i in userList.indices){
            collectionRef?.document(userList[i].number)?.delete {

            }
        }
    }

    /*
   * 添加扩展字段
   * */
    fun setExtension(sessionId: String, map: Map<String, Any>?, callback: () -> Unit = {}) {
        // A null map writes nothing and the callback is never invoked.
        if(map == null)
            return

        // The map is nested under "sessionExtension" and merged into the session document, which
        // watchExtension reads back from the same key.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .set(data = mapOf("sessionExtension" to map),setOption = SetOption.MERGE){
                Handler(Looper.getMainLooper()).post {
                    callback.invoke()
                }
            }
    }

    /*
    * 设置自己的用户信息
    * */
    fun setMySelfModel(
        sessionId: String,
        user: SessionUserModel
    ) {
        // Like patchSelfCid, this changes the caller's model, but it uses update instead of a
        // merge set.
        user.cid = ltAgent.connectionId
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(user.number)
            .update(data = user, excludeFields = listOf("serverTime")){
            }
    }

    /*
    * 初始化用户列表信息
    * */
    fun setUserList(sessionId: String, userList: List<SessionUserModel>) {
        collectionRef = ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)

        // One merge set per user, each keyed by number, with serverTime excluded; duplicate
        // numbers write the same document twice.
        for (i in userList.indices) {
            collectionRef?.document(userList[i].number)?.set(
                data = userList[i],
                setOption = SetOption.MERGE,
                excludeFields = listOf("serverTime")
            )
        }
    }

    /*
    * 设置发言人
    * */
    fun setSpeaker(sessionId: String,speakerId: String){
        // The same id fills both SpeakerModel fields, the same way batchWriteSpeaker builds it.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(SPEAKER)
            .set(
                data = SpeakerModel(speakerId, speakerId),
                setOption = SetOption.MERGE,
                excludeFields = listOf("serverTime")
            )
    }

    /*
    * 修改用户状态为排麦
    * */
    fun setUserWaiting(sessionId: String,user: SessionUserModel) {
        // Only the status field is written, so with merge the rest of the user document stays as
        // it is.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(user.number)
            .set(
                data = mapOf("status" to UserState.Waiting.type),
                setOption = SetOption.MERGE,
                excludeFields = listOf("serverTime")
            )
    }

    /*
    * 修改发言人的发言状态为busy
    * */
    fun updateUserBusyStatus(sessionId: String,number: String){
        // Same pattern as setUserWaiting but with the Busy state, targeting a raw number instead
        // of a model.
        ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .document(number)
            .set(
                data = mapOf("status" to UserState.Busy.type),
                setOption = SetOption.MERGE,
                excludeFields = listOf("serverTime")
            )
    }

    /*
    * 监听会话扩展字段变更
    * */
    fun watchExtension(
        sessionId: String,
        callback: (Map<String, Any>) -> Unit
    ) {
       // This watches the whole session document; a null value or a missing "sessionExtension" key
       // gives the callback an empty map.
       watchExtensionId = ltAgent.collection(SESSIONS).document(sessionId).watch {
            Handler(Looper.getMainLooper()).post {
               @Suppress("UNCHECKED_CAST")
                val data = LPJsonUtil.jsonToMap(it.value ?: JsonObject())["sessionExtension"]
                callback.invoke(data as Map<String, Any>? ?: emptyMap())
            }
        }
    }

    /*
    * 监听遥控列表
    * */
    fun watchRemoteControl(sessionId: String, callback: (RemoteControlModel) -> Unit) {
        // Null snapshots are dropped; a value is parsed as RemoteControlListModel and each entry
        // goes to the callback in list order.
        ltAgent.channel("$SESSIONS/$sessionId/$REMOTECONTROL").watch { it, _ ->
            if (it == null) return@watch
            Handler(Looper.getMainLooper()).post {
                it.value?.let {
                    val list = LPJsonUtil.fromJsonObject(it, RemoteControlListModel::class.java).remoteControlModel
                    list.forEach {
                        callback(it)
                    }

                    ZenbeRixLog.i(TAG,"watch control list${it}")
                }
            }
        }
    }


    /*
    * 监听用户变更
    * */
    fun watchUserChange(
        sessionId: String,
        userList: MutableList<SessionUserModel>,
        callback: (SessionUserModel, DataAction) -> Unit
    ) {
        // The watch reports the changed document together with the current snapshot list limited
        // by conditions.
        watchUserChangeId = ltAgent.collection(SESSIONS)
            .document(sessionId)
            .collection(USERS)
            .watch(conditions) { documentSnaoshot, snapshotList ->
                if (documentSnaoshot == null || documentSnaoshot.name?.documentKey == SPEAKER)
                    return@watch
                ZenbeRixLog.i(
                    TAG,
                    "watch user changedocumentSnaoshot = ${documentSnaoshot.value} dataAction = ${documentSnaoshot.action}"
                )
                // Changes with no action are ignored, as are the null and speaker documents
                // skipped above.
                when (documentSnaoshot.action ?: return@watch) {
                    DataAction.ADD -> {
                        Handler(Looper.getMainLooper()).post {
                            // The changed document is found in snapshotList by indexOf inside the
                            // posted block; if it is not found, nothing is reported.
                            val index = snapshotList.indexOf(documentSnaoshot)
                            if(index == -1)
                                return@post
                            if(snapshotList[index].value != null){
                                callback.invoke(
                                    LPJsonUtil.fromJsonObject(
                                        snapshotList[index].value!!,
                                        SessionUserModel::class.java
                                    ),
                                    DataAction.ADD
                                )
                            }
                        }
                    }
                    DataAction.MODIFY -> {
                        // For MODIFY, parsing happens on the watch thread and only the callback is
                        // posted to the main thread.
                        if(snapshotList[snapshotList.indexOf(documentSnaoshot)].value != null){
                            val userModel =
                                LPJsonUtil.fromJsonObject(
                                    snapshotList[snapshotList.indexOf(documentSnaoshot)].value!!,
                                    SessionUserModel::class.java
                                )
                            Handler(Looper.getMainLooper()).post {
                                callback.invoke(
                                    userModel,
                                    DataAction.MODIFY
                                )
                            }
                        }

                    }
                    // REMOVE does not use the removed document: it rebuilds the current users from
                    // snapshotList, leaving out speaker and null documents, then compares them
                    // with the caller's userList.
                    DataAction.REMOVE -> {
                        val users = mutableListOf<SessionUserModel>().also {
                            for (i in snapshotList.indices){
                                if(snapshotList[i].name?.documentKey != SPEAKER && snapshotList[i].value != null){
                                    it.add(
                                        LPJsonUtil.fromJsonObject(
                                            jsonObject = snapshotList[i].value!!,
                                            classOfT = SessionUserModel::class.java
                                        )
                                    )
                                }
                            }
                        }

                        // With userList numbers [1,2,3] and a snapshot holding 1 and 3, the first
                        // entry with no match is 2, and 2 is reported.
                        for (index in userList.indices) {
                            val sessionUserModel = userList[index]
                            val i = users.indexOfFirst {
                                sessionUserModel.number == it.number
                            }

                            /**
                             * 如果有人退出了，找到这条数据并回调出来
                             * */
                            if(i == -1){
                                Handler(Looper.getMainLooper()).post {
                                    // userList may change before the posted block runs, so the
                                    // user is looked up again by number.
                                    if(userList.any { it.number == sessionUserModel.number }){
                                        callback.invoke(
                                            sessionUserModel,
                                            DataAction.REMOVE
                                        )
                                    }
                                }
                                // The loop stops at the first missing user, so each REMOVE event
                                // reports at most one user.
                                break
                            }
                        }
                    }
                }
            }
    }

    /*
    * 监听发言人变化
    * */
     fun watchSpeakerChange(
        sessionId: String,
        callback: (model: SpeakerModel) -> Unit
    ) {
       // The speaker document's watch id is stored for release; a change without a value is not
       // passed on.
       watchSpeakerId = ltAgent.collection(SESSIONS).document(sessionId).collection(USERS)
            .document(SPEAKER)
            .watch {
                Handler(Looper.getMainLooper()).post {
                    it.value?.let { value ->
                        callback(
                            LPJsonUtil.fromJsonObject(
                                value,
                                SpeakerModel::class.java
                            )
                        )
                    }
                }
            }
    }

}
