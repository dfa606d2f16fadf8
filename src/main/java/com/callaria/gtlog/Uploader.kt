/*
 * Gathers log files for a range of days and queues each one for an HTTP POST. upload flushes
 * GTLog, reads days and token from the data map, and walks back from today's midnight one day per
 * step. For each day it asks getLogFilesOfDay for the files and passes each to uploadFile, whose
 * task streams the file through getRequestBody with headers from getHeaders.
 */
package com.callaria.gtlog

import android.annotation.SuppressLint
import android.util.Log
import com.callaria.gtlog.lib.LogFileUtil
import java.io.File
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.Okio

object Uploader {
    /**
     * A single-thread executor, so queued tasks run one after another in submission order and
     * never overlap.
     */
    private val DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor()
    private val executor: Executor = DEFAULT_EXECUTOR

    @SuppressLint("SimpleDateFormat")
    private fun getHeaders(dayTime: Long, source: UploadSource, token: String?, config: GTLogConfig): Headers {
        val headerMap = HashMap<String, String>().apply {

        }
        return Headers.of(headerMap)
    }

    /**
     * Checks two names for the day: one built from the raw millisecond value and one from
     * LogFileUtil.getDayStr. Returns null rather than an empty list when neither exists, and
     * upload logs that day as missing.
     */
    private fun getLogFilesOfDay(dayTime: Long): List<File>? {
        val fs = ArrayList<File>()
        val rawLogFile = File("", dayTime.toString())
        if (rawLogFile.exists()) {
            fs.add(rawLogFile)
        }

        val logFile = File("", LogFileUtil.getDayStr(dayTime))
        if (logFile.exists()) {
            fs.add(logFile)
        }
        return if (fs.size == 0) {
            null
        } else fs
    }

    /**
     * Streams the file instead of loading it whole, and reports the file size as the content
     * length.
     */
    private fun getRequestBody(file: File): RequestBody {
        return object : RequestBody() {
            override fun contentLength(): Long {
                return file.length()
            }

            override fun contentType(): MediaType? {
                return MediaType.parse("binary/octet-stream")
            }

            override fun writeTo(sink: BufferedSink) {
                try {
                    Okio.source(file).use { source ->
                        val buffer = Buffer()
                        var len: Long
                        val length = contentLength()
                        // Reads up to 32000 bytes per pass and writes exactly the count read,
                        // flushing each chunk; read returns -1 at end of file.
                        while (source.read(buffer, 32000L).also { len = it } != -1L) {
                            sink.write(buffer, len)
                            sink.flush()
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun uploadFile(dayTime: Long, file: File, source: UploadSource, token: String?, config: GTLogConfig) {
        if ("".isBlank()) {
            return
        }
        // Each task builds its own OkHttpClient and executes the call synchronously on the
        // executor thread. It logs the response body, and a failure is only printed, not retried.
        executor.execute(object : Runnable {
            override fun run() {
                val uri = ""
                val client = OkHttpClient()
                val builder: Request.Builder = Request.Builder().url(uri)
                val request: Request =
                    builder.headers(getHeaders(dayTime, source, token, config)).post(getRequestBody(file))
                        .build()
                try {
                    val response: Response = client.newCall(request).execute()
                    val rsp = response.body()
                    Log.d("GTLog", rsp?.string() ?: "")
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        })
    }

    fun upload(source: UploadSource, data: Map<String, String>?, config: GTLogConfig?) {
        if (config == null) {
            return
        }
        // 对于push的触发, 无需携带token
        GTLog.flush()
        var days = 0
        var token: String? = null
        if (data != null) {
            val daysStr = data["days"]
            // A missing or blank days value means only today; toInt throws on non-numeric text.
            days = if (daysStr == null || daysStr.isBlank()) 0 else daysStr.toInt()
            token = data["token"]
        }
        if (source === UploadSource.PUSH && token == null) {
            token = "-1"
        }
        // Clearing and then setting only year, month and day leaves today's value at midnight.
        var today: Calendar = Calendar.getInstance()
        val y: Int = today.get(Calendar.YEAR)
        val m: Int = today.get(Calendar.MONTH)
        val d: Int = today.get(Calendar.DAY_OF_MONTH)
        today.clear()
        today.set(y, m, d)
        // The range is inclusive: with days = 2 it checks today, yesterday and the day before,
        // subtracting i times ONE_DAY_MILLS each time.
        for (i in 0..days) {
            val dayTime: Long = today.getTimeInMillis() - i.toLong() * LogFileUtil.ONE_DAY_MILLS
            val files = getLogFilesOfDay(dayTime)
            if (files != null) {
                for (f in files) {
                    uploadFile(dayTime, f, source, token, config)
                }
            } else {
                Log.e("GTLog", "can't find file $i days before")
            }
        }
    }
}
