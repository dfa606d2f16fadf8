/*
 * Builds red packet display info from an IM message, turns grab times and second counts into
 * Chinese-labelled text, and plays sounds from app assets. The four functions share no state and
 * do not call one another. @JvmStatic lets Java code call them without going through the object
 * instance.
 */
package com.netease.nim.demo.session.redpacket

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.demo.session.extension.RedPacketAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 红包工具类
 */
object Utils {

    private const val TAG = "Utils"

    @JvmStatic
    fun createRedPacketBaseInfo(message: IMMessage, messageState: Int): RedPacketBaseInfo {
        // The message must be a red packet message. Any other attachment type throws
        // ClassCastException here, and a null red packet id throws on the next line. A sender with
        // no user info gets an empty name and avatar.
        val attachment = message.attachment as RedPacketAttachment
        val rpId = attachment.getRpId()!!
        val from = message.fromAccount
        val userInfoProvider = NimUIKit.getUserInfoProvider()
        val userInfo = userInfoProvider.getUserInfo(from)
        val name = userInfo?.name ?: ""
        val imageUrl = userInfo?.avatar ?: ""
        val subject = attachment.getRpTitle()
        val receivedMessage = MessageHelper.isReceivedMessage(message)
        val rpToken = attachment.getBodyUrl()
        return RedPacketBaseInfo(rpId, name, imageUrl, subject, messageState, receivedMessage, rpToken)
    }

    @JvmStatic
    fun formatGrabTime(createMills: Long): String {
        var result = ""
        val today = Calendar.getInstance()
        today.time = Date()
        val calendar = Calendar.getInstance()
        calendar.time = Date(createMills)
        val sameYear = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
        // DAY_OF_YEAR repeats every year, so it only counts once the year matches. A time from
        // earlier today gives "HH:mm", one from earlier this year adds the month and day, and an
        // older one adds the year too.
        val sameDay = sameYear && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
        val mdFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val hdFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
        val hFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
        result = when {
            sameDay -> mdFormat.format(createMills)
            sameYear -> hdFormat.format(createMills)
            else -> hFormat.format(createMills)
        }
        return result

    }

    @JvmStatic
    fun grabSpendTime(timeStr: String): String {
        var result = ""
        try {
            // A non-numeric string throws NumberFormatException, which is caught below, so the
            // function returns an empty string.
            val allSeconds = timeStr.toLong()
            val hours = allSeconds / 3600
            val minutes = (allSeconds - (hours * 3600)) / 60
            val seconds = allSeconds - (hours * 300) - minutes * 60
            when {
                // When hours are present, seconds are never shown: "3720" gives 1 hour and 2
                // minutes, written 1小时2分钟.
                hours > 0 -> {
                    result += "${hours}小时"
                    if (minutes > 0) result += "${minutes}分钟"
                }
                minutes > 0 -> {
                    result += "${minutes}分钟"
                    if (seconds > 0) result += "${seconds}秒"
                }
                else -> result += "${seconds}秒"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result

    }

    @JvmStatic
    fun playSound(context: Context, name: String) {
        // An empty name returns before any player is created.
        if (TextUtils.isEmpty(name)) {
            return
        }
        val mediaPlayer = MediaPlayer()
        try {
            val assetFileDescriptor = context.assets.openFd(name)
            mediaPlayer.apply {
                // use closes the asset descriptor once setDataSource returns. A missing asset has
                // already thrown from openFd and is caught below.
                assetFileDescriptor.use {
                    setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
                }
                prepareAsync()
                setOnPreparedListener {
                    Blog.d("onPrepared: ")
                    mediaPlayer.start()
                }
                // The player is released when playback completes or fails. Returning true marks
                // the error as handled, so the completion listener does not also run.
                setOnCompletionListener { it.release() }
                setOnErrorListener { mp, _, _ ->
                    mp.release()
                    true
                }
            }
        } catch (e: Throwable) {
            // Any failure during setup frees the player here.
            mediaPlayer.release()
            e.printStackTrace()
        }
    }
}
