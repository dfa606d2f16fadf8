/*
 * Handles incoming audio/video call-create messages in one of four ways. It drops calls older than
 * 60 seconds, and it reports busy through an EventBus event when a meeting session is already
 * active. In the foreground it restores the session through the video meeting SDK and opens the
 * call screen; in the background it queues the message and may post a notification event.
 * onResumeForeground replays queued messages through the same handler, marks the handled ones in
 * avCallNeedRemoveList and removes them after the loop. init must run first, or queued calls are
 * never replayed.
 */
package com.ixtavan.ei.message.utils

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.enums.AVCallType
import com.ixtavan.ei.common.event.CreateAVNotificationEvent
import com.ixtavan.ei.common.event.UpdateAVUserBusyStatusEvent
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.ActivityUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.netease.nim.demo.session.extension.AVCallCreateAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.callback.OnRestoreSessionCallback
import com.zenberix.live.videomeeting.model.SessionUserModel
import org.greenrobot.eventbus.EventBus

/**
 * AVCall通讯服务的逻辑辅助类（单例模式）
 */

class AVCallHelper private constructor() : ActivityUtils.ResumeForegroundListener {
    companion object {
        const val TAG = "AVCallHelper"
        /**
         * Created eagerly with the class; the private constructor leaves getInstance as the only
         * access, so both lists are shared by every caller.
         */
        private val instance: AVCallHelper = AVCallHelper()
        @JvmStatic
        fun getInstance(): AVCallHelper = instance
    }

    /*音视频通话：应用在后台时收到的通话消息先放入holding缓存队列，
    * 应用回到前台后再统一处理。 */
    private val avCallHoldingList: MutableList<IMMessage> = mutableListOf()  //存放holding音视频通话消息的缓存队列
    /**
     * Filled only while avCallHoldingList is non-empty and emptied at the end of each replay;
     * keeping removals apart lets the replay loop finish before the holding list changes.
     */
    private val avCallNeedRemoveList: MutableList<IMMessage> = mutableListOf() //存放holding音视频通话消息的缓存队列处理后，需要移除消息的列表

    private fun registerResumeForegroundListener() {
        ActivityUtils.getInstance().setResumeForegroundListener(this)
    }

    /**
     * Must be called before any background call arrives, otherwise onResumeForeground is never
     * invoked and held messages stay queued.
     */
    fun init() {
        registerResumeForegroundListener()
    }


    /**
     * 接收到音视频传过来的通话请求
     */
    fun onIncomingAVCallCreateMessage(message: IMMessage) {
        Blog.d(TAG, "onIncomingAVCallCreateMessage: message.id=${message.uuid}")
        // A message is stale when more than 60000 ms have passed since message.time: sent 61000 ms
        // ago it is dropped, sent exactly 60000 ms ago it goes on.
        if (System.currentTimeMillis() - message.time > 60000) {
            //超过1分钟的音视频消息不展示
            Blog.d(TAG, "过滤超过60秒的音视频消息: 系统时间=${System.currentTimeMillis()}")
            // A non-empty holding list means this call may be a replay, so the message is marked
            // for removal; removeAll later ignores marks for messages that were never held.
            if (avCallHoldingList.size > 0) {
                avCallNeedRemoveList.add(message)
            }
            return
        }

        // Unchecked cast: the caller must pass only messages whose attachment is an
        // AVCallCreateAttachment, or a ClassCastException is thrown.
        val attachment = message.attachment as AVCallCreateAttachment
        if (WzzbVideoMeetingSDK.isInSession) {
            // 当前正在音视频会议中，则发消息给对方说明忙线状态
            Blog.d(TAG, "当前正在音视频通话中")
            val sessionId = attachment.sessionId
            EventBus.getDefault().post(UpdateAVUserBusyStatusEvent(sessionId))
            if (avCallHoldingList.size > 0) {
                avCallNeedRemoveList.add(message)
            }
            return
        }

        if (ActivityUtils.getInstance().isAppOnForeground()) {
            Blog.d(TAG, "应用在前台")
            if (avCallHoldingList.size > 0) {
                //如果缓存的holding队列中存在消息，则处理holding队列中的音视频通话消息时需要删除当前这条
                avCallNeedRemoveList.add(message)
            }
            Blog.d(TAG, "查询音视频通话状态: sessionId=${attachment.sessionId}")
            WzzbVideoMeetingSDK.restoreSession(
                AppConfig.getApplication(),
                attachment.sessionId,
                SessionUserModel(
                    AuthManager.getInstance().currentUserInfo.imCode,
                    UserInfoHelper.getMyselfRealName(), UserInfoHelper.getMyselfAvatar()
                ),
                object : OnRestoreSessionCallback {
                    override fun onRestoreSessionFailed(sessionId: String, msg: String) {
                        Blog.d(TAG, "onRestoreSessionFailed: sessionId=$sessionId, msg=$msg")
                    }

                    override fun onRestoreSessionSuccess(sessionId: String,mySelf: SessionUserModel,
                        callType: Int
                    ) {
                        // The meeting type comes from the message attachment, not from the
                        // callback's callType: 1 gives Audio1v1SessionReceive, and any other
                        // value, such as 2, gives Video1v1SessionReceive.
                        Blog.d(TAG, "onRestoreSessionSuccess: sessionId=${sessionId}, mySelf=${mySelf}")
                        // generate call meeting type
                        val meetingType = if (attachment.callType == 1) AVCallType.Audio1v1SessionReceive else AVCallType.Video1v1SessionReceive
                        Blog.d(TAG, "启动音视频会话页面")
                        // Navigation is posted to the main looper so the call screen launches from
                        // the UI thread whichever thread delivers the SDK callback; the inviter id
                        // and push content come from the original message.
                        android.os.Handler(Looper.getMainLooper()).post {
                            ARouter.getInstance().build("/message/audio_video_call")
                                .withSerializable("meeting_type", meetingType)
                                .withString("session_id", sessionId)
                                .withSerializable("session_user_model", mySelf)
                                .withSerializable("inviteUserNumber", attachment.sendId)
                                .withSerializable("invite_user_push_content", message.pushContent)
                                .navigation()
                        }
                    }
                })
        } else {
            // The message stays queued until the app returns to the foreground, when
            // onResumeForeground passes it through this method again.
            Blog.d(TAG, "应用在后台")
            // 应用当前处于后台，接收到的对方通话请求需要加入 holding 队列
            avCallHoldingList.add(message)
            //弹出接收通知消息
            val config = message.config
            // A notification event is posted only when the message config exists and has push
            // disabled; with a null config or push enabled nothing is posted here.
            if (config != null && !config.enablePush) {
                val pushPayload = message.pushPayload
                // The title is the pushTitle key of the push payload, falling back to the string
                // resource when the payload or key is missing.
                val pushTitle = pushPayload?.get("pushTitle")?.toString() ?: NimUIKit.getContext().resources.getString(R.string.message_call_notification_title)
                val pushContent = message.pushContent
                val createTime = ParseUtil.longParseToInt(message.time)
                val sessionId = attachment.sessionId
                EventBus.getDefault().post(
                    CreateAVNotificationEvent(
                        pushTitle,
                        pushContent,
                        createTime,
                        sessionId
                    )
                )
            }
        }
    }

    /**
     * 如果应用切换到前台，则处理holding队列中的音视频通话消息
     */
    override fun onResumeForeground(isOnForeground: Boolean) {
        // Nothing is replayed when the app moves to the background or when no call is held.
        if (!isOnForeground || avCallHoldingList.size <= 0)
            return
        Blog.d(TAG, "处理holding的音视频消息")
        // Each held message goes through the full handler again, now normally in the foreground,
        // so it is dropped as stale, answered as busy, or restored and shown.
        avCallHoldingList.forEach {
            onIncomingAVCallCreateMessage(it)
        }
        // Removes the messages marked during the replay, then clears the marks so they cannot
        // remove anything on a later replay.
        avCallHoldingList.removeAll(avCallNeedRemoveList)
        avCallNeedRemoveList.clear()
    }

    /**
     * 恢复当前的音视频会话
     */
    fun restoreAVCallSession() {
        // Restores the current session for this user. Unlike the incoming path, the meeting type
        // comes from the callback's callType, navigation is not posted to the main looper, and no
        // inviter id or push content is passed.
        WzzbVideoMeetingSDK.restoreSession(
            AppConfig.getApplication(),
            "",
            SessionUserModel(
                AuthManager.getInstance().currentUserInfo.imCode,
                UserInfoHelper.getMyselfRealName(), UserInfoHelper.getMyselfAvatar()
            ),
            object : OnRestoreSessionCallback {
                override fun onRestoreSessionFailed(sessionId: String, msg: String) {
                    Blog.d(TAG, "onRestoreSessionFailed: sessionId=$sessionId, msg=$msg")
                }

                override fun onRestoreSessionSuccess(
                    sessionId: String,
                    mySelf: SessionUserModel,
                    callType: Int
                ) {
                    Blog.d(TAG, "onRestoreSessionSuccess: sessionId=${sessionId}, mySelf=${mySelf}")
                    // generate call meeting type
                    val meetingType = if (callType == 1) AVCallType.Audio1v1SessionReceive else AVCallType.Video1v1SessionReceive
                    ARouter.getInstance().build("/message/audio_video_call")
                        .withSerializable("meeting_type", meetingType)
                        .withString("session_id", sessionId)
                        .withSerializable("session_user_model", mySelf)
                        .navigation()
                }
            })
    }
}
