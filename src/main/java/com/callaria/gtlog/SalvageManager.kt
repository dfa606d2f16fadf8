/*
 * Carries out log salvage tasks that arrive either from a LogApi polling request or from a
 * pass-through push message. For each task it finds the local Logan log days within the task's
 * time range and uploads each day through GTLog. It then waits for every upload to report back and
 * sends the task status with a code chosen by channel. The stored config supplies the device id to
 * match and the user info given to LogApi.
 */
package com.callaria.gtlog

import android.net.Uri
import android.text.TextUtils
import com.valravia.xg.push.model.BJPushMessage
import com.callaria.gtlog.lib.LogFileUtil
import com.dianping.logan.Logan
import com.callaria.gtlog.model.SalvageTask
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * 处理捞取日志请求具体逻辑
 */
class SalvageManager {
    private var logAPI = LogApi()

    private var logConfig:GTLogConfig

    /**
     * User info is sent at construction only when unionId is non-empty.
     */
    constructor(logConfig: GTLogConfig) {
        this.logConfig = logConfig
        if (!TextUtils.isEmpty(logConfig.unionId)) {
            logAPI.saveUserInfo(logConfig)
        }
    }

    /**
     * Steps from beginTime one day at a time while below endTime, keeping days that have a local
     * file, then adds endTime's own day. Example: begin day1 10:00 and end day3 09:00 visits day1
     * and day2, and day3 comes from the extra check. The do-while always checks beginTime's day.
     */
    private fun handleTask(task: SalvageTask, channel: Int) {
        val allLogs = Logan.getAllFilesInfo()
        var localLogs = mutableListOf<String>()

        if (!allLogs.isNullOrEmpty()) {
            var todayLong = task.beginTime
            do {
                var todayStr = LogFileUtil.getDayStr(todayLong)
                if (allLogs.containsKey(todayStr)) {
                    localLogs.add(todayStr)
                }
                todayLong += LogFileUtil.ONE_DAY_MILLS
            } while (todayLong < task.endTime)

            if (allLogs.containsKey(LogFileUtil.getDayStr(task.endTime)) && !localLogs.contains(LogFileUtil.getDayStr(task.endTime))) {
                localLogs.add(LogFileUtil.getDayStr(task.endTime))
            }
        }

        // Status -1 means no local file matched any day of the range.
        if (localLogs.size == 0) {
            // 本地没有对应日期的日志文件
            logAPI.updateStatus(task.id, -1)
        } else {
            // A one-element flag that any failure callback clears. The latch counts one per day,
            // so await returns once every upload has answered.
            var isTaskSuccess = booleanArrayOf(true)
            var latch = CountDownLatch(localLogs.size)
            for (dayStr in localLogs) {
                var uploadParam = UploadParams.Builder()
                    .setCallback(object : UploadParams.UploadCallback {
                        override fun onFailure(code: Int, msg: String) {
                            isTaskSuccess[0] = false
                            latch.countDown()
                        }

                        override fun onSuccess(msg: String) {
                            latch.countDown()
                        }

                    })
                    .build()

                GTLog.uploadLogWithDate(dayStr, uploadParam)
            }

            try {
                // Blocks the calling thread. If interrupted, it proceeds with whatever the flag
                // holds.
                latch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Sends status 1 for push and 2 for HTTP. If any day failed, no status is sent.
            if (isTaskSuccess[0]) {
                when (channel) {
                    SALVAGE_CHANNEL_PUSH -> {
                        logAPI.updateStatus(task.id, 1)
                    }
                    SALVAGE_CHANNEL_HTTP -> {
                        logAPI.updateStatus(task.id, 2)
                    }
                }
            }
        }
    }

    fun saveUserInfo(logConfig: GTLogConfig) {
        this.logConfig = logConfig
        logAPI.saveUserInfo(logConfig)
    }

    /**
     * onResult(true) is reported before the task runs, and handleTask runs on the thread that
     * delivers onSuccess.
     */
    fun uploadLogIfNeeded(checkCallback: GTLog.CheckCallback?) {
        logAPI.uploadLogIfNeeded(logConfig, object : LogApi.INetResponse<SalvageTask> {
            override fun onFailed(code: Int, msg: String?) {
                checkCallback?.onResult(false)
            }

            override fun onSuccess(result: SalvageTask) {
                checkCallback?.onResult(true)
                handleTask(result, SALVAGE_CHANNEL_HTTP)
            }
        })
    }

    /**
     * Returns true whenever the URI's "a" parameter equals "uploadLog", even if no task matches
     * this device. Null or non-pass-through messages and parse errors give false. Only the first
     * task whose deviceId equals the configured one runs, on a new thread, since handleTask
     * blocks.
     */
    fun handlePushMessage(message: BJPushMessage?): Boolean {
        if (BJPushMessage.MessageType.PassThroughMessage != message?.type) {
            return false
        }
        try {
            val jsonObject = JSONObject(message?.message)
            val s = jsonObject.optString("s")
            val uri = Uri.parse(s)
            if ("uploadLog" == uri.getQueryParameter("a")) {
                val modelsStr = uri.getQueryParameter("models")
                val tasks = GTLogUtil.transformSalvageTasks(modelsStr)
                if (tasks.isNotEmpty()) {
                    var findIndex = -1
                    for (i in tasks.indices) {
                        if (TextUtils.equals(logConfig.deviceId, tasks[i].deviceId)) {
                            findIndex = i
                            break
                        }
                    }
                    if (findIndex >= 0) {
                        val index = findIndex
                        Thread {
                            handleTask(tasks[index], SALVAGE_CHANNEL_PUSH)
                        }.start()
                    }
                }
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        const val SALVAGE_CHANNEL_PUSH = 1
        const val SALVAGE_CHANNEL_HTTP = 2
    }
}
