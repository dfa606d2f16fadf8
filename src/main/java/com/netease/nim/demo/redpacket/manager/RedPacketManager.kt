/*
 * Resends a red packet message from creation details cached in preferences storage, once its
 * payment is confirmed. checkCachedRedPacket checks the cached order and its age, sets
 * isSendingRedPacketMessage, then asks the repository for the pay status. Status 1 builds an
 * EnvelopeBean and a custom message from the cache and sends it. Any other status retries once
 * after two seconds, and a second miss or a request error clears. clear resets the flag and wipes
 * the stored model. All subscriptions join the caller's CompositeDisposable, so disposing it stops
 * pending checks.
 */
package com.netease.nim.demo.redpacket.manager

import android.content.Intent
import android.text.TextUtils
import com.ixtavan.ei.library.storage.BaseModelManager
import com.ixtavan.ei.library.storage.PreferencesStorage
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.repo.RedPacketApiRepository
import com.ixtavan.ei.message.data.vo.EnvelopeBean
import com.ixtavan.ei.message.data.vo.RedPacketCreateBean
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest
import com.netease.nim.demo.session.extension.RedPacketAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 所有跟红包发送相关的整理到一起
 */

class RedPacketManager :
    BaseModelManager<RedPacketModel>(RedPacketModel::class.java, PreferencesStorage.getInstance("RedPacketManger")) {
    /**
     * Reads and writes go straight to the stored model. Assigning a new cache persists it through
     * RedPacketModel's setter.
     */
    var redPacketCreateCache: RedPacketCreateCache
        get() = model.redPacketCreateCache
        set(value) {
            model.redPacketCreateCache = value
        }
    /**
     * Kept so the timer's own callback can dispose it. It is also added to the caller's
     * CompositeDisposable.
     */
    private var disposableTimer: Disposable? = null
    /**
     * Set just before the first status query and reset only by clear, so another
     * checkCachedRedPacket call while a check is in flight returns early.
     */
    var isSendingRedPacketMessage = false //正在等待红包支付

    // 查询红包支付状态：已支付则发送红包消息，首次查询未支付则2秒后再查一次，否则清除缓存
    private fun checkRedPacketStatus(
        lingXiRedPacketNumber: Long,
        isFirstCheckRedPacketStatus: Boolean,
        mDisposable: CompositeDisposable
    ) {
        Blog.d(TAG, "checkRedPacketStatus lingXiRedPacketNumber:$lingXiRedPacketNumber isFirstCheckRedPacketStatus:$isFirstCheckRedPacketStatus")

        // The subscription joins the caller's CompositeDisposable, so disposing that container
        // cancels a pending status request.
        mDisposable.add(RedPacketApiRepository.instance
            .getGiftInfoAndStatus(RedPacketInfoRequest(lingXiRedPacketNumber))
            .subscribe({
                // The second component of the response is read as the pay status.
                val payStatus = it.component2()
                Blog.d(TAG, "getGiftInfoAndStatus success pay status:$payStatus")
                when (payStatus) {
                    1 -> {
                        sendRedPacketMessage()
                    }
                    else -> {
                        // Only the first query gets a retry, because the retry passes false. For
                        // example, a status other than 1 at t=0 and again at about t=2s clears the
                        // cache without sending.
                        if (isFirstCheckRedPacketStatus) {
                            checkRedPacketStatusAfter2Seconds(lingXiRedPacketNumber, mDisposable)
                        } else {
                            clear()
                        }
                    }
                }
            }, {
                // A failed request drops the cache and the flag instead of retrying.
                clear()
                Blog.e(TAG, "getGiftInfoAndStatus:${it.message}")
                it.printStackTrace()
            })
        )

    }

    private fun checkRedPacketStatusAfter2Seconds(lingXiRedPacketNumber: Long, mDisposable: CompositeDisposable) {
        Blog.d(TAG, "checkRedPacketStatusAfter2Seconds start lingXiRedPacketNumber:$lingXiRedPacketNumber")
        // The delay completes on the main thread, so the second status query is started from
        // there.
        disposableTimer = Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                Blog.d(TAG, "checkRedPacketStatusAfter2Seconds end")
                checkRedPacketStatus(lingXiRedPacketNumber, false, mDisposable)
                if (disposableTimer != null && !disposableTimer!!.isDisposed) {
                    disposableTimer!!.dispose()
                }
            }
        )
        disposableTimer?.let(mDisposable::add)

    }

    /**
     * Uses the server-created bean's number as the envelope id, the cached text as the message and
     * the current account as the name. redPacketCover is not set here.
     */
    private fun makeEnvelopeBean(bean: RedPacketCreateBean): EnvelopeBean {
        return EnvelopeBean().apply {
            envelopesID = bean.number
            envelopeMessage = redPacketCreateCache.redPacketContent
            envelopeName = NimUIKit.getAccount()
        }
    }

    private fun sendRedPacketMessage() {
        Blog.d(TAG, "sendRedPacketMessage")
        val redPacketMessage = createRedPacketMessage(
            makeEnvelopeBean(redPacketCreateCache.redPacketCreateBean),
            redPacketCreateCache.redPacketSessionId,
            redPacketCreateCache.redPacketSessionType
        )
        if (redPacketMessage == null) {
            Blog.d(TAG, "redPacketMessage == null")
        }

        // Clearing before sending keeps a later checkCachedRedPacket from finding and resending
        // the same packet.
        if (redPacketMessage != null) {
            clear()
            MessageSender.getInstance().appendConfigAndSendMessage(redPacketMessage)
        }
    }

    fun checkCachedRedPacket(mDisposable: CompositeDisposable) {
        // If no model is stored, there is no unsent packet to check.
        if (!storage.exists(RedPacketModel::class.java)) {
            Blog.d(TAG, "No CachedRedPacket.")
            return
        }
        if (isSendingRedPacketMessage) {
            Blog.d(TAG, "isSendingRedPacketMessage return")
            return
        }


        val bean = redPacketCreateCache.redPacketCreateBean
        // A zero order number or cache time, or empty content or session id, skips the resend,
        // logs and reports it, and clears the cache.
        if (bean.payOrderNumber == 0L || redPacketCreateCache.redPacketCacheTime == 0L || TextUtils.isEmpty(
                redPacketCreateCache.redPacketContent
            ) || TextUtils.isEmpty(redPacketCreateCache.redPacketSessionId)
        ) {
            val errorMessage =
                "缓存的红包参数校验不通过，补发的红包不再补发，number:${bean.number} payMoney:${bean.payMoney} payOrderNumber:${bean.payOrderNumber}" +
                        "redPacketContent:${redPacketCreateCache.redPacketContent}" +
                        "redPacketSessionId:${redPacketCreateCache.redPacketSessionId}"
            Blog.d(TAG, errorMessage)
            CrashReport.postCatchedException(Exception(errorMessage))
            clear()
        } else {

            // HOURS_24 is 86,400,000 ms. A cache written 25 hours earlier (90,000,000 ms) exceeds
            // it and is discarded without a status query.
            if (System.currentTimeMillis() - redPacketCreateCache.redPacketCacheTime > HOURS_24) {
                val errorMessage =
                    "超过24小时，补发的红包不再补发，number:${bean.number} payMoney:${bean.payMoney} payOrderNumber:${bean.payOrderNumber}"

                CrashReport.postCatchedException(Exception(errorMessage))
                Blog.d(TAG, errorMessage)
                clear()
            } else {
                isSendingRedPacketMessage = true
                // The status is queried by bean.number, the same value later used as the envelope
                // id. payOrderNumber is only validated.
                checkRedPacketStatus(bean.number, true, mDisposable)
            }
        }

    }

    /**
     * Every failure path calls this, so the stored model and the in-flight flag are always dropped
     * together.
     */
    fun clear() {
        Blog.v(TAG, "clear")
        isSendingRedPacketMessage = false
        storage.clear(RedPacketModel::class.java)
    }

    /**
     * The message text is the localized string resource followed by the title, for example prefix
     * plus "Happy holidays". The config sets enableHistory to false.
     */
    fun createRedPacketMessage(
        groupRpBean: EnvelopeBean,
        sessionId: String,
        sessionTypeEnum: SessionTypeEnum
    ): IMMessage? {
        val attachment = RedPacketAttachment()
        attachment.rpId = groupRpBean.envelopesID
        attachment.rpTitle = groupRpBean.envelopeMessage
        val config = CustomMessageConfig()

        config.enableHistory = false

        var content = NimUIKit.getContext().getString(R.string.nim_status_bar_redpacket_message)
        content += attachment.rpTitle

        // The cover URLs are null when the bean has no redPacketCover.
        attachment.headerUrl = groupRpBean.redPacketCover?.headerUrl
        attachment.bodyUrl = groupRpBean.redPacketCover?.bodyUrl

        return MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, content, attachment, config)
    }

    /**
     * Returns null when the "data" extra is missing or is not an EnvelopeBean. The failed cast is
     * caught and its stack trace printed.
     */
    fun getEnvelopeBean(data: Intent): EnvelopeBean? {
        var groupEnvelopesList: EnvelopeBean? = null
        if (data.hasExtra("data")) {
            try {
                val bundle = data.getSerializableExtra("data")
                groupEnvelopesList = bundle as EnvelopeBean
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return groupEnvelopesList
    }

    companion object {
        const val TAG = "CachedRedPacket"
        private const val HOURS_24 = 24 * 60 * 60 * 1000

        @JvmStatic
        val instance: RedPacketManager by lazy {
            RedPacketManager()
        }

    }
}
