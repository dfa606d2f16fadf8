/*
 * Wraps the Logan file logger in one process-wide object. init picks a cache directory and a log
 * directory, configures Logan with those paths, the retention days and the size cap, and registers
 * a listener that flushes whenever the app goes to background. Every writing and uploading entry
 * point first passes a gate, so nothing reaches Logan until init has run with initLogan set to
 * true. Writes funnel into w(type, tag, msg, args), which formats the text, echoes it to Logcat in
 * debug mode and hands Logan a "tag:content" line. Uploads build a list of day strings, flush,
 * merge the default and caller headers, and give Logan a send runnable whose callback reads the
 * server reply.
 */
package com.callaria.gtlog

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.valravia.xg.push.model.BJPushMessage
import com.callaria.gtlog.lib.LogFileUtil
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import com.dianping.logan.SendLogCallback
import com.dianping.logan.SendLogDefaultRunnable
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object GTLog {

    /**
     * lateinit: it is read only behind mEnable or enableOrInit, and both imply that init assigned
     * it; any other read would throw.
     */
    private lateinit var mGTLogConfig: GTLogConfig
    /**
     * Held weakly so this singleton does not keep the Context alive; nothing in this object reads
     * it after init.
     */
    private var mContextRef: WeakReference<Context>? = null

    private var mCachePath: String? = null
    private var mPath: String? = null

    /**
     * Copied from the config at init. It gates the Logcat echoes and turns misuse into exceptions.
     */
    internal var mIsDebug = false
        private set
    /**
     * Set only when init runs with initLogan true. With initLogan false, mInit is true but this
     * stays false, so every gate returns early without throwing.
     */
    private var mEnable = false

    private var mSalvageManager: SalvageManager? = null

    /**
     * compareAndSet on this flag makes init run once, even with concurrent callers.
     */
    private val mInit = AtomicBoolean(false)

    private const val DEFAULT_UPLOAD_DAYS = 1

    //类型
    const val TYPE_EXCEPTION = 1
    const val TYPE_USER = 2
    /**
     * No method here produces TYPE_DEBUG, TYPE_NET or TYPE_NET_DIAGNOSE; callers pass them to
     * w(type, ...) directly, and Logan stores the number with each line.
     */
    const val TYPE_DEBUG = 11
    const val TYPE_NET = 12
    const val TYPE_NET_DIAGNOSE = 13

    const val TAG = "GTLog"
    private const val GT_DIR = "gtlog"

    /**
     * Handed on to SalvageManager.uploadLogIfNeeded; it is never invoked in this object.
     */
    interface CheckCallback {
        fun onResult(need: Boolean)
    }

    /**
     * Kept in a field so one instance is registered. Its flush is a no-op unless logging is
     * enabled.
     */
    private val mAppEnterBackgroundListener: ProcessLifecycle.AppEnterBackgroundListener =
            object : ProcessLifecycle.AppEnterBackgroundListener {
                override fun onEnterBackground() {
                    flush()
                }
            }

    /**
     * Disabled takes priority over uninitialized: before init mEnable is false, so this returns
     * false silently, even in debug mode.
     */
    private fun enableOrInit(): Boolean {
        if(!mEnable) return false
        if (!mInit.get()) {
            if (mIsDebug) {
                throw IllegalStateException("请先初始化GTLog")
            }
            return false
        }
        return true
    }

    /**
     * Defaults initLogan to true, which is the only path that enables logging.
     */
    fun init(context: Context?, config: GTLogConfig?) {
        init(context, true, config)
    }

    /**
     * A null context or config only logs an error and leaves mInit false, so a later valid call
     * can still initialize.
     */
    fun init(context: Context?, initLogan: Boolean, config: GTLogConfig?) {
        if (context == null || config == null) {
            Log.e(TAG, "参数错误")
            return
        }
        // The once-only check reads the new config's debug flag, so a repeated init with a debug
        // config throws instead of returning quietly.
        if (!mInit.compareAndSet(false, true)) {
            if (config.isDebug) {
                throw IllegalStateException("GTLog只能初始化一次！")
            }
            return
        }
        mIsDebug = config.isDebug
        mContextRef = WeakReference(context)
        mGTLogConfig = config

        // Paths set in the config win. A default may be null when external storage is unavailable,
        // and that null goes to Logan as is.
        mCachePath = config.cachePath ?: getDefaultCachePath(context)
        mPath = config.path ?: getDefaultPath(context)

        if (initLogan) {
            // Selects the backend whose uploadUrl uploadLog reads later. The encryption key pair
            // below is AesKey.PROD whatever isTestEnv is.
            BackEndEnv.init(mGTLogConfig.isTestEnv)
            val loganConfig: LoganConfig = LoganConfig.Builder()
                .setCachePath(mCachePath)
                .setPath(mPath)
                .setEncryptKey16(AesKey.PROD.key.toByteArray())
                .setEncryptIV16(AesKey.PROD.iv.toByteArray())
                .setDay(mGTLogConfig.keepDays.toLong())
                .setMaxFile(mGTLogConfig.maxSizeMB)
                .build()
            Logan.init(loganConfig)
            if (mIsDebug) {
                Log.d(TAG, dumpConfig())
            }
            Logan.setDebug(mIsDebug)
            // Set only after Logan.init, so no write reaches Logan before it is configured.
            mEnable = true
            mSalvageManager = SalvageManager(mGTLogConfig)
            ProcessLifecycle.getInstance(context)
                .addAppEnterBackgroundListener(mAppEnterBackgroundListener)
        }
    }

    /**
     * Returns <externalCacheDir>/gtlog and creates it if absent. It returns null when there is no
     * external cache directory, when mkdirs fails, or on any exception.
     */
    private fun getDefaultCachePath(context: Context): String? {
        var cachePath: String? = null
        if (context != null && context.externalCacheDir != null) {
            try {
                cachePath = context.externalCacheDir!!.absolutePath + File.separator + GT_DIR
                val file = File(cachePath)
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        cachePath = null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cachePath = null
            }
        }
        return cachePath
    }

    /**
     * Prefers <externalFilesDir>/gtlog and otherwise falls back as below, so the log path and the
     * cache path can end up being the same directory.
     */
    private fun getDefaultPath(context: Context): String? {
        var path: String? = null
        if (context != null && context.getExternalFilesDir(null) != null) {
            try {
                path = context.getExternalFilesDir(null)!!.absolutePath + File.separator + GT_DIR
                val file = File(path)
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        return path
                    }
                } else {
                    return path
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // fall back to the external cache directory
        path = null
        if (context != null && context.externalCacheDir != null) {
            try {
                path = context.externalCacheDir!!.absolutePath + File.separator + GT_DIR
                val file = File(path)
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        path = null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                path = null
            }
        }
        return path
    }

    @Throws(IOException::class)
    private fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null && files.isNotEmpty()) {
                    for (fileDelete in files) {
                        deleteFolderFile(fileDelete.absolutePath, true)
                    }
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {
                    file.delete()
                } else {
                    if (file.listFiles() == null || file.listFiles().size == 0) {
                        file.delete()
                    }
                }
            }
        }
    }

    /**
     * Not gated. Before init both paths are null and nothing is deleted; after init the gtlog
     * directories themselves are removed as well.
     */
    fun clearLogs() {
        if (mIsDebug) {
            Log.d(TAG, "delete all files")
        }
        try {
            if (!TextUtils.isEmpty(mCachePath)) {
                deleteFolderFile(mCachePath!!, true)
            }
            if (!TextUtils.isEmpty(mPath)) {
                deleteFolderFile(mPath!!, true)
            }
        } catch (e: IOException) {
            if (mIsDebug) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unwraps one level of InvocationTargetException so that reflective calls log the real cause.
     * The text is the message followed by every stack frame, each ending "; \n"; a null message
     * yields "null; \n" first.
     */
    fun exception(tag: String?, throwable: Throwable?) {
        var throwable = throwable
        if (throwable is InvocationTargetException) {
            if (throwable.targetException != null) {
                throwable = throwable.targetException
            }
        }
        if (throwable != null) {
            var msg = throwable.message + "; \n"
            for (element in throwable.stackTrace) {
                msg = "$msg$element; \n"
            }
            w(TYPE_EXCEPTION, tag, msg)
        }
    }

    /**
     * Uses the same gate as enableOrInit, written inline. Logan.f writes buffered lines to the log
     * files.
     */
    fun flush() {
        if(!mEnable) return
        if (!mInit.get()) {
            if (mIsDebug) {
                throw IllegalStateException("请先初始化GTLog")
            }
            return
        }
        Logan.f()
    }

    /**
     * d, e and i only echo to Logcat in debug mode; they never write to the log files.
     */
    fun d(tag: String, msg: String) {
        if (mIsDebug) {
            Log.d(tag, msg)
        }
    }

    fun e(tag: String, msg: String) {
        if (mIsDebug) {
            Log.e(tag, msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (mIsDebug) {
            Log.i(tag, msg)
        }
    }

    fun w(tag: String?, msg: String?, vararg args: Any?) {
        w(TYPE_USER, tag, msg, *args)
    }

    /**
     * The single path into Logan for every onEvent, exception and w overload.
     */
    fun w(type: Int, tag: String?, msg: String?, vararg args: Any?) {
        if (!enableOrInit()) {
            if (mIsDebug) {
                Log.e(TAG, "GTLog 被设置为关闭或未初始化")
            }
            return
        }
        // Blank or null messages are dropped before formatting, so an empty line is never stored.
        if (msg.isNullOrBlank()) {
            if (mIsDebug) { Log.d(TAG, "日志内容不能为空") }
            return
        }

        var content = msg
        // Formats only when args are given, so a bare message containing '%' is stored literally.
        // If formatting fails, the raw msg is kept and an extra exception-type line records it.
        // For example, w("t", "%d items", "x") stores "GTLogFormatException：%d items" as type 1
        // and then "t:%d items".
        if(args.isNotEmpty()){
            try {
                content = String.format(msg,*args)
            }catch (e: Exception){
                 if (mIsDebug) {
                    e.printStackTrace()
                }
                Logan.w("GTLogFormatException：$msg", TYPE_EXCEPTION)
            }

        }

        if (mIsDebug) {
            if (TYPE_EXCEPTION == type) {
                Log.e(tag, content ?: "")
            } else {
                Log.d(tag, content ?: "")
            }
        }
        // A blank tag becomes TAG, so w(null, "hi") stores "GTLog:hi".
        val newTag = if (tag.isNullOrBlank()) TAG else tag
        Logan.w("$newTag:$content", type)
    }

    fun onEvent(tag: String, msg: String) {
        w(TYPE_USER, tag, msg)
    }

    fun onEvent(msg: String) {
        w(TYPE_USER, TAG, msg)
    }

    /**
     * Only EXCEPTION maps to TYPE_EXCEPTION; every other LogType becomes TYPE_USER.
     */
    fun onEvent(type: LogType, msg: String) {
        val logType = when (type) {
            LogType.EXCEPTION -> TYPE_EXCEPTION
            else -> TYPE_USER
        }
        w(logType, TAG, msg)
    }

    fun onEvent(type: LogType, tag: String, msg: String) {
        val logType = when (type) {
            LogType.EXCEPTION -> TYPE_EXCEPTION
            else -> TYPE_USER
        }
        w(logType, tag, msg)
    }

    /**
     * Called by init in debug mode. org.json drops a key whose value is null, so a missing path
     * simply does not appear in the output.
     */
    fun dumpConfig(): String {
        if(!mEnable) return "GTLog is disable!!!"
        val json = JSONObject()
        try {
            json.put("path", mPath)
            json.put("cachePath", mCachePath)
            json.put("keepDay", mGTLogConfig.keepDays)
            json.put("maxSize", mGTLogConfig.maxSizeMB)
        } catch (e: Exception) {
            if (mIsDebug) {
                e.printStackTrace()
            }
        }
        return json.toString()
    }

    /**
     * Returns false when the gate fails or no SalvageManager exists.
     */
    fun handlePushMessage(message: BJPushMessage?): Boolean {
        if(!enableOrInit()) return false
       return mSalvageManager?.handlePushMessage(message) ?: false
    }

    fun uploadLogIfNeeded(callback: CheckCallback?) {
        if(!enableOrInit()) return
        mSalvageManager?.uploadLogIfNeeded(callback)
    }

    /**
     * Mutates the shared config, so headers built afterwards carry the new unionId, and
     * SalvageManager persists it.
     */
    fun setUserId(userId: String) {
        if(!enableOrInit()) return
        mGTLogConfig.unionId = userId
        mSalvageManager?.saveUserInfo(mGTLogConfig)
    }

    fun upload() {
        if(!enableOrInit()) return
        upload(getDefaultUploadParams())
    }

    fun upload(params: UploadParams?) {
        if(!enableOrInit()) return
        val finalParams = params ?: getDefaultUploadParams()
        // days of 0 or less falls back to 1.
        val days = if (finalParams.days > 0) finalParams.days else DEFAULT_UPLOAD_DAYS
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DATE]
        // clear() and then set(y, m, d) give local midnight today; each entry steps back 24h. With
        // days = 3 the array holds today, yesterday and the day before.
        calendar.clear()
        calendar.set(year, month, day)
        val dataArray: Array<String> = Array(days) { "" }
        for (i in 0 until days) {
            val timestamp = calendar.timeInMillis - i * 24 * 60 * 60 * 1000L
            val dayStr = LogFileUtil.getDayStr(timestamp)
            dataArray[i] = dayStr
        }
        uploadLog(dataArray, params)
    }

    private fun getDefaultUploadParams(): UploadParams {
        val builder = UploadParams.Builder()
        builder.setDays(DEFAULT_UPLOAD_DAYS)
        builder.setHeader(getHeaders())
        return builder.build()
    }

    /**
     * The date string goes to Logan unchanged, whereas upload() builds its day strings with
     * LogFileUtil.getDayStr.
     */
    fun uploadLogWithDate(date: String, params: UploadParams?) {
        if(!enableOrInit()) return
        uploadLog(arrayOf(date), params)
    }

    /**
     * A fresh mutable map on each call, so uploadLog can merge caller headers into it. model
     * becomes BRAND#MODEL.
     */
    private fun getHeaders(): MutableMap<String, String> {
        val header: MutableMap<String, String> = HashMap<String, String>()
        header["Content-Type"] = "binary/octet-stream"
        header["appId"] = mGTLogConfig.appId ?: ""
        header["unionId"] = mGTLogConfig.unionId ?: ""
        header["platform"] = "1"
        header["appVersion"] = mGTLogConfig.appVersion ?: ""
        header["deviceId"] = mGTLogConfig.deviceId ?: ""
        header["model"] = Build.BRAND + '#' + Build.MODEL
        header["osVersion"] = Build.VERSION.RELEASE
        return header
    }

    /**
     * Flushes first so buffered lines are on disk before Logan sends the day files. putAll lets
     * caller headers override defaults with the same key.
     */
    private fun uploadLog(sArray: Array<String>, params: UploadParams?) {
        flush()
        val headers = getHeaders()
        val paramHeaders = params?.headers
        if (paramHeaders != null) {
            headers.putAll(paramHeaders)
        }
        val runnable = SendLogDefaultRunnable()
        runnable.setRequestHeader(headers)
        runnable.setUrl(BackEndEnv.uploadUrl)
        runnable.setSendLogCallback(object : SendLogCallback {
            override fun onLogSendCompleted(code: Int, data: ByteArray?) {
                val callback = params?.callback
                // The HTTP status is checked first, then the body's own "code". A missing code
                // reads as 0 and takes the failure branch; there a missing "data" makes getString
                // throw, and the catch reports -1 with "response error".
                if (code != 200) {
                    callback?.onFailure(code, "HTTP error")
                    return
                }
                try {
                    val json = JSONObject(String(data ?: byteArrayOf()))
                    val code1 = json.optInt("code")
                    val msg = json.optString("data")
                    if (code1 == 200) {
                        if (mIsDebug) {
                            d(TAG, "upload success $msg")
                        }
                        callback?.onSuccess(msg)
                    } else {
                        if (mIsDebug) {
                            e(TAG, "upload fail $msg")
                        }
                        callback?.onFailure(code1, json.getString("data"))
                    }
                } catch (e: Exception) {
                    callback?.onFailure(-1, "response error")
                }
            }
        })
        // Logan sends the files for the listed days with this runnable; the callback above
        // receives the outcome.
        Logan.s(sArray, runnable)
    }


}
