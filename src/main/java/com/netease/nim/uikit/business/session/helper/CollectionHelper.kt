/*
 * Turns an IM message into a collection request and posts it through CollectionRepository.
 * addCollection routes service-number messages through conversion into one or more link messages.
 * Each resulting message then goes through addSingleCollection, which derives a type string, a
 * server id and a Gson-serialized CollectionIMMessage. The private addCollection then validates
 * these values and subscribes to the network call. Link messages carry their collection id in a
 * local extension set when they are created, and getMessageIdServer reads it back from there.
 */
package com.netease.nim.uikit.business.session.helper

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.ixtavan.ei.common.data.repo.CollectionRepository
import com.ixtavan.ei.common.data.vo.CollectionAddRequest
import com.ixtavan.ei.common.data.vo.CollectionIMMessage
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionAllTypeEnum
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.netease.nim.demo.session.extension.CustomAttachment
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.ServiceNumAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object CollectionHelper {
    const val TAG = "CollectionHelper"


    /**
     * 添加收藏
     * @param selectedItem 消息对象
     * @param allSelect 是否全选
     */
    @JvmStatic
    @JvmOverloads
    fun addCollection(selectedItem: IMMessage, allSelect: Boolean = false): Disposable? {
        // Service-number messages are first rebuilt as link messages from their attachment
        // entries.
        return if (MessageHelper.isServiceNumIMMessage(selectedItem)) {
            // With allSelect every non-null entry is passed to addSingleCollection, and the
            // success toast appears only for the first. The returned Disposable is the last
            // request's, or null when no entry was converted.
            if (allSelect) {
                val linkMessageList = serviceNumberMessageChangeToLinkMessageList(selectedItem)
                var disposable: Disposable? = null
                linkMessageList.forEachIndexed { index, iMMessage ->
                    disposable = addSingleCollection(iMMessage, index == 0)
                }
                disposable
            } else {
                // Uses only the first entry; if none is usable the original service-number message
                // is posted as is.
                addSingleCollection(serviceNumberMessageChangeToLinkMessage(selectedItem))
            }
        } else {
            addSingleCollection(selectedItem)
        }
    }

    private fun addSingleCollection(message: IMMessage, showToast: Boolean = true): Disposable? {
        val messageIdServer = getMessageIdServer(message)

        // 自定义消息的类型为消息类型值与附件类型值之和
        val messageTypeStr = if (message.msgType == MsgTypeEnum.custom) {
            // Custom messages must carry a CustomAttachment, otherwise this cast throws. The type
            // string is the sum, e.g. values 100 and 5 give "105".
            val attachment = message.attachment as CustomAttachment
            (message.msgType.value + attachment.type).toString()
        } else message.msgType.value.toString()

        return addCollection(
            messageTypeStr,
            createCollectionIMMessage(message, messageIdServer),
            messageIdServer, showToast
        )
    }

    /**
     * 添加收藏时保存的messageString。具体保存内容：
     * 1、发消息方openID
     * 2、消息内容
     * 3、消息时间
     * 4、会话类型（教师，服务号，班群）
     * 5、消息服务端ID
     * 6、会话名称
     * 6、消息方向
     * 7、消息类型
     */
    private fun createCollectionIMMessage(message: IMMessage, messageId: String): String {
        var messageContent = ""
        var customExtension = ""
        val gson = Gson()
        var textContent = ""
        // The message is round-tripped through the SDK's JSON form to read field "10" as text; a
        // missing or null field, or any parse or conversion error, leaves textContent empty.
        try {
            val json = MessageBuilder.convertMessageToJson(message)
            Blog.v(TAG, "messageContent convertMessageToJson:" + json)
            val remoteExtension = gson.fromJson(json, JsonObject::class.java)
            val element = remoteExtension.get("10")
            textContent = if (element == null || element.isJsonNull) "" else element.asString

        } catch (e: Exception) {
            e.printStackTrace()
        }

        var sessionName = ""
        var sessionType = ""
        var chatTypeStr: String
        if (SessionTypeEnum.P2P == message.sessionType) {
            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.sessionId)
            if (null != userInfo) {
                // Assumes the user info provider returns a SessionListBean. The flags are checked
                // in the order person, service, system, and none set leaves sessionType empty.
                // Unknown users keep an empty name and type.
                val sessionListBean = userInfo as SessionListBean
                sessionName = sessionListBean.name
                sessionType = if (sessionListBean.isPerson) {
                    SessionAllTypeEnum.PERSON.type
                } else if (sessionListBean.isServiceNum) {
                    SessionAllTypeEnum.SERVICE.type
                } else if (sessionListBean.isSystemNum) {
                    SessionAllTypeEnum.SYSTEM.type
                } else ""
            }
            chatTypeStr = "p2p"
        } else {
            // Team sessions are labelled "team" even when the team is not found; only the name and
            // type stay empty then.
            val teamById = NimUIKit.getTeamProvider().getTeamById(message.sessionId)
            if (null != teamById) {
                sessionName = teamById.name
                sessionType = SessionAllTypeEnum.TEAM.type
                chatTypeStr = "team"
            } else {
                chatTypeStr = "team"
            }
        }

        // Any direction other than In, including null, is stored as "out".
        val directStr = if (message.direct == MsgDirectionEnum.In) {
            "in"
        } else {
            "out"
        }

        messageContent = if (!TextUtils.isEmpty(message.content)) message.content else ""

        // The remote extension is stored as a fastjson string; without one customExtension stays
        // empty.
        val remoteContent = message.remoteExtension
        if (remoteContent != null) {
            customExtension = JSON.toJSONString(remoteContent)
            Blog.v(TAG, "messageContent custom:" + customExtension)
        }
        // Unlike the request's type string, the stored type for custom messages is the attachment
        // type alone, not the sum.
        val type = if (message.msgType == MsgTypeEnum.custom) {
            val attachment = message.attachment as CustomAttachment
            attachment.type
        } else {
            message.msgType.value
        }
        val collectionIMMessage = CollectionIMMessage(
            chatTypeStr, message.fromAccount, message.time, type,
            message.sessionId, sessionName, sessionType, directStr, messageContent, "",
            textContent, message.uuid, messageId, customExtension, ""
        )
        return gson.toJson(collectionIMMessage)
    }

    /**
     * 将服务号消息类型改变成newLink消息类型
     */
    private fun serviceNumberMessageChangeToLinkMessage(message: IMMessage): IMMessage {
        // Callers must pass a service-number message; any other attachment makes this cast throw.
        val attachment = message.attachment as ServiceNumAttachment
        val serviceNumMessageBean = attachment.serviceNumMessageBean
        if (serviceNumMessageBean != null) {
            val messageBeans = serviceNumMessageBean.entryList
            if (messageBeans != null) {
                if (messageBeans.isNotEmpty()) {
                    val messageBean = messageBeans[0]
                    if (messageBean != null) {
                        return createLinkMessage(message, messageBean)
                    }
                } else {
                    Blog.e(TAG, "messageBeans size == 0")
                }
            }
        } else {
            Blog.e(TAG, "serviceNumMessageBean is null")
        }
        // Reached when the bean, its entry list or the first entry is missing, so the caller posts
        // the unconverted message.
        return message
    }

    /**
     * 全选时会返回多条新Link消息
     */
    private fun serviceNumberMessageChangeToLinkMessageList(message: IMMessage): ArrayList<IMMessage> {
        val linkMessageList: ArrayList<IMMessage> = ArrayList()
        val attachment = message.attachment as ServiceNumAttachment
        val serviceNumMessageBean = attachment.serviceNumMessageBean
        if (serviceNumMessageBean != null) {
            val messageBeans: List<ServiceNumMessageBean.PicturesMessageBean>? =
                serviceNumMessageBean.entryList
            if (messageBeans != null) {
                // Null entries are skipped but the loop index is still passed on, so ids follow
                // each entry's position: entries [a, null, c] yield ids serverId_0 and serverId_2.
                for (index in messageBeans.indices) {
                    if (messageBeans[index] == null) {
                        continue
                    }
                    val messageBean = messageBeans[index]
                    linkMessageList.add(createLinkMessage(message, messageBean, index))
                }
            }
        } else {
            Blog.e(TAG, "serviceNumMessageBean is null")
        }
        Blog.e(TAG, "linkMessageList $linkMessageList")
        return linkMessageList
    }

    private fun createLinkMessage(
        message: IMMessage,
        messageBean: ServiceNumMessageBean.PicturesMessageBean,
        index: Int = -1
    ): IMMessage {
        val newLinkAttachment = LinkAttachment(messageBean)
        // The copy is always a P2P custom message whose sender is the original session id, with
        // status and direction carried over from the source message.
        val imMessage = MessageBuilder.createCustomMessage(
            message.sessionId, SessionTypeEnum.P2P,
            newLinkAttachment
        )
        imMessage.fromAccount = message.sessionId
        imMessage.status = message.status
        imMessage.direct = message.direct
        val localExtension: MutableMap<String, Any> =
            imMessage.localExtension ?: HashMap()
        // The default index -1 keeps the plain server id; otherwise it is suffixed, e.g. server id
        // 123 and index 2 give "123_2", which keeps select-all entries distinct.
        var messageServiceId = message.serverId.toString()
        if (index != -1) {
            messageServiceId += ("_" + index
                .toString())
        }
        localExtension["MessageServiceIdForCollection"] = messageServiceId
        imMessage.localExtension = localExtension
        return imMessage
    }

    private fun getMessageIdServer(message: IMMessage): String {
        var messageServerId = message.serverId.toString()
        // Link messages prefer the id stored by createLinkMessage. If that id is absent, the
        // server id is used. If it is not a String, the cast failure is caught and the server id
        // is used instead.
        if (MessageHelper.isLinkMessage(message)) {
            val localExtension = message.localExtension
            try {
                messageServerId =
                    if (localExtension != null && localExtension["MessageServiceIdForCollection"] != null) {
                        localExtension["MessageServiceIdForCollection"] as String
                    } else {
                        message.serverId.toString()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                messageServerId = message.serverId.toString()
            }

        } else if (MessageHelper.isServiceNumIMMessage(message)) {
            messageServerId = message.serverId.toString()
        }
        return messageServerId
    }

    /**
     * 添加收藏
     * @param messageType 消息类型
     * @param content 消息内容
     * @param messageId 消息服务端ID
     */
    private fun addCollection(
        messageType: String, content: String,
        messageId: String, needShowToast: Boolean = true
    ): Disposable? {
        Blog.d(
            TAG, "addCollection messageType:" + messageType
                    + " content:" + content + " messageId:" + messageId
        )
        var disposable: Disposable? = null
        // Any empty argument makes the call a silent no-op that returns null.
        if (!TextUtils.isEmpty(messageType) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(messageId)) {
            if (NetUtil.isConnected()) {
                // The request is subscribed on the io scheduler with results observed on the main
                // thread. Failures are only logged, and the caller owns the returned Disposable.
                disposable = CollectionRepository.getInstance().addCollection(
                    CollectionAddRequest("1", messageType, content.trim(), "", messageId, "Android")
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        if (needShowToast) ToastUtils.showSuccessImageToast(NimUIKit.getContext().resources.getString(R.string.message_collection_success))
                        Blog.d(TAG, "addCollection success")
                    }, { e ->
                        Blog.e(TAG, "addCollection failed: " + e.message)
                    })
            } else {
                Blog.d(TAG, "showToast(R.string.common_connect_fail)")
                // The offline toast ignores needShowToast, so a select-all batch shows it once per
                // entry, and null is returned.
                ToastUtils.showToast(R.string.common_connect_fail)
            }
        }
        return disposable
    }
}
