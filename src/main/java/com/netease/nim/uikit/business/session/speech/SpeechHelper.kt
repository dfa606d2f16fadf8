/*
 * Runs speech-to-text for audio chat messages over a socket and keeps each message's result in its
 * local extension. speechToText records a request id against the message in mRequestMap, stores a
 * starting state and sends the audio. Replies come back as AudioResponseWrapper events on EventBus
 * and are matched by request id; partial text is saved as in progress and final text as success. A
 * completed request frees its entry and, once none are pending, may chain to the next unread audio
 * message. The constructor registers with EventBus, so release must be called to unregister and
 * drop pending requests.
 */
package com.netease.nim.uikit.business.session.speech

import com.ixtavan.ei.common.socket.AudioResponseWrapper
import com.ixtavan.ei.common.socket.SocketApi
import com.ixtavan.ei.library.AppExecutors
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.netease.nim.uikit.business.session.audio.AudioMessageHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.module.list.MsgAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SpeechHelper(private val msgAdapter: MsgAdapter) {

    /**
     * Pending requests keyed by request id; an entry stays until the final reply or an error
     * arrives, and replies with unknown ids are ignored.
     */
    private val mRequestMap = LinkedHashMap<String, IMMessage>()
    /**
     * Counts chained automatic requests: a manual request resets it to 0 and each chain step adds
     * 1.
     */
    private var autoCount = 1

    init {
        EventBus.getDefault().register(this)
    }

    companion object {

        private const val TAG = "SpeechHelper"

        private const val MAX_AUTO_COUNT = 9

        private const val KEY_ASR_STATUS = "asr_status"
        private const val KEY_ASR_CONTENT = "asr_content"

        @JvmStatic
        fun getSpeechToTextResult(message: IMMessage): SpeechResult {
            with(message.localExtension) {
                // A message with no extension or with missing keys yields status ASR_NONE (0) and
                // empty content.
                val status = (this?.get(KEY_ASR_STATUS) as? Int) ?: 0
                val content = (this?.get(KEY_ASR_CONTENT) as? String) ?: ""
                return SpeechResult(status, content).also {
                    Blog.d(TAG, "getSpeechToTextResult: message=${message.serverId},speechResult=$it")
                }
            }
        }

        @JvmStatic
        fun saveSpeechToTextResult(speechResult: SpeechResult, message: IMMessage) {
            Blog.d(TAG, "saveSpeechToTextResult() message=${message.serverId}, speechResult = [$speechResult]")
            with(message.localExtension ?: LinkedHashMap()) {
                this[KEY_ASR_STATUS] = speechResult.status
                this[KEY_ASR_CONTENT] = speechResult.content
                message.localExtension = this
                // Only a successful result is passed to updateIMMessage; starting, in-progress and
                // failed states are set only on the message object given.
                if (speechResult.status == SpeechResult.ASR_SUCCESS) {
                    NIMClient.getService(MsgService::class.java).updateIMMessage(message)
                }
            }
        }
    }

    private fun autoTransfer(message: IMMessage) {
        Blog.d(TAG, "autoTransfer: autoCount = $autoCount")
        // Example: after a manual request autoCount is 0, chained sends raise it to 1 through 9,
        // and the call that finds 9 returns without sending.
        if (autoCount == MAX_AUTO_COUNT) {
            return
        }
        val nextMessage = AudioMessageHelper.getNextUnreadAudioMessage(msgAdapter, message)
        if (nextMessage != null) {
            speechToText(nextMessage, true)
            autoCount++
        } else {
            Blog.d(TAG, "autoTransfer: nextMessage=null")
        }
    }

    /**
     * If requests are still pending, nothing is sent until they finish. Otherwise a
     * successful finish chains to the next unread audio. Errors never chain.
     */
    private fun handleNextRequest(message: IMMessage, isError: Boolean) {
        Blog.d(TAG, "handleNextRequest: ${mRequestMap.size},$isError")
        if (mRequestMap.isNotEmpty()) {
            Blog.d(TAG, "handleNextRequest: waiting for pending requests")
        } else if (!isError) {
            autoTransfer(message)
        }
    }

    private fun onSpeechToTextError(request: String, t: Throwable) {
        Blog.d(TAG, "onSpeechToTextError: request = $request,t=${t.message}")
        // The entry is removed under the lock, and only the removed message, if any, is marked
        // failed; an id that has already completed or been cleared by release is only logged.
        synchronized(mRequestMap) {
            mRequestMap.remove(request)
        }?.also { message ->
            val speechResult = SpeechResult(SpeechResult.ASR_FAILED, "")
            saveSpeechToTextResult(speechResult, message)
            updateUI(message)
            handleNextRequest(message, true)
        } ?: Blog.d(TAG, "onSpeechToTextError: message = null,$request")
    }

    private fun sendRequest(message: IMMessage, request: String) {
        val audio = message.attachment as? AudioAttachment
        if (audio != null) {
            Blog.d(TAG, "speechToText: mWebSocketClient.sendRequest")
            with(audio) {
                SocketApi.getInstance().audioTranscribe(request, message.serverId.toString(), url, duration.toInt())
            }
        }
    }

    @Subscribe
    fun onSpeechToTextResult(audioResponseWrapper: AudioResponseWrapper) {
        with(audioResponseWrapper.header) {
            if (isSuccessful()) {
                val body = audioResponseWrapper.response
                Blog.d(TAG, "onSpeechToTextResult: request = $requestId")
                val id = requestId
                // Partial replies leave the entry in place, so later replies for the same id still
                // find the message.
                mRequestMap[id]?.also { message ->
                    val completed = body.completed
                    val status = if (completed) SpeechResult.ASR_SUCCESS else SpeechResult.ASR_IN_PROGRESS

                    val builder = StringBuilder()
                    // The text is the fixed sentences joined with no separator, followed by the
                    // pending sentence; if the result is empty, a placeholder is stored instead.
                    body.fixedSentencesList?.also {
                        builder.append(it.joinToString(""))
                    }
                    body.pendingSentence?.also {
                        builder.append(it)
                    }
                    val text = if (builder.isEmpty()) "[无有效内容]" else builder.toString()
                    val speechResult = SpeechResult(status, text)
                    saveSpeechToTextResult(speechResult, message)
                    updateUI(message)
                    if (completed) {
                        synchronized(mRequestMap) {
                            mRequestMap.remove(id)
                        }
                        handleNextRequest(message, false)
                    }
                } ?: Blog.d(TAG, "onSpeechToTextResult: message = null")
            } else {
                // A failed header goes to the error path, and a code that is missing or not
                // numeric becomes -1.
                onSpeechToTextError(requestId, ApiException(code?.toIntOrNull() ?: -1, msg))
            }
        }
    }

    private fun updateUI(message: IMMessage) {
        // Adapter notification is posted to the main thread; indexOf returns -1 when the message
        // is not in the adapter list, and then nothing is refreshed.
        AppExecutors.getInstance().mainThread().execute {
            msgAdapter.data.indexOf(message).also {
                Blog.d(TAG, "updateUI: position = $it")
                if (it != -1) {
                    msgAdapter.notifyDataItemChanged(it)
                }
            }
        }
    }

    /**
     * Marks the result hidden and passes it to updateIMMessage, keeping the content so a later
     * speechToText can show it again without a new request.
     */
    fun hideSpeechText(message: IMMessage) {
        Blog.d(TAG, "hideSpeechText :${message.serverId}")
        with(message.localExtension ?: LinkedHashMap()) {
            this[KEY_ASR_STATUS] = SpeechResult.ASR_HIDE
            message.localExtension = this
            NIMClient.getService(MsgService::class.java).updateIMMessage(message)
            updateUI(message)
        }
    }

    fun release() {
        synchronized(mRequestMap) {
            // After clearing, any late reply for these ids finds no entry and is ignored.
            mRequestMap.clear()
        }
        autoCount = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * JvmOverloads lets Java callers omit requestId, which then defaults to a random UUID string.
     */
    @JvmOverloads
    fun speechToText(message: IMMessage, auto: Boolean, requestId: String = UUID.randomUUID().toString()) {
        // 收到消息，设置消息的已读状态
        if (MessageHelper.isReceivedMessage(message) && message.status != MsgStatusEnum.read) {
            // 更新消息的状态
            message.status = MsgStatusEnum.read
            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(message)
        }

        // 转文字需要在消息发送成功后才可进行
        if (message.direct == MsgDirectionEnum.Out && message.status != MsgStatusEnum.success) {
            showToast("消息发送成功后才能进行转文字")
            Blog.d(TAG, "speechToText: message.status != MsgStatusEnum.success")
            return
        }
        val speechResult = getSpeechToTextResult(message)
        Blog.d(TAG, "speechToText: message = ${message.serverId}, requestID=$requestId, auto = $auto, status = ${speechResult.status}")
        // A hidden result is shown again as success with its stored content; no request is sent,
        // so no reply arrives and nothing is chained from this call.
        if (speechResult.status == SpeechResult.ASR_HIDE) {
            speechResult.status = SpeechResult.ASR_SUCCESS
            saveSpeechToTextResult(speechResult, message)
            updateUI(message)
        } else {
            synchronized(mRequestMap) {
                mRequestMap.put(requestId, message)
            }
            // Only a user-started request resets autoCount, which gives each manual transcription
            // a fresh chain budget.
            if (!auto) {
                autoCount = 0
            }
            val starting = SpeechResult(SpeechResult.ASR_STARTING, "")
            saveSpeechToTextResult(starting, message)
            updateUI(message)
            // Sent after the starting state is saved, so a fast reply's result is not overwritten by it.
            sendRequest(message, requestId)
        }
    }
}
