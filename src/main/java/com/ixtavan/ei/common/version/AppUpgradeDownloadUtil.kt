/*
 * Streams an upgrade package over OkHttp into a .tmp file beside the target, checks its MD5, then
 * renames it into place. It reports progress, completion or failure through the registered
 * callback, posted on AppConfig.handler. The downloading call also serves as the one-at-a-time
 * guard: it is set before enqueue and cleared on every finish or failure path.
 */
package com.ixtavan.ei.common.version

import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.MD5
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads the new version's package to the app's files, one download at a time, telling the
 * upgrade dialog (its callback, set while it shows) the progress and the end on the main thread.
 */
object AppUpgradeDownloadUtil {

    private const val TAG = "AppUpgradeDownloadUtil"
    /**
     * This field is read only when a posted runnable runs, so if the callback is released in the
     * meantime the event is simply dropped.
     */
    private var callback: DownLoadCallBack? = null
    private var downloading: Call? = null
    private val client by lazy { OkHttpClient() }

    fun setCallback(callback: DownLoadCallBack) {
        this.callback = callback
    }

    fun releaseCallback() {
        callback = null
    }

    /** Where the package of a version is kept. */
    fun getToDownloadFile(versionName: String): File {
        // Falls back to the internal filesDir when getExternalFilesDir returns null, for example
        // when external storage is unavailable.
        val dir = File(AppConfig.application.getExternalFilesDir(null) ?: AppConfig.application.filesDir, "apk")
        dir.mkdirs()
        return File(dir, "ei_$versionName.apk")
    }

    fun isDownloading(): Boolean = downloading != null

    /** Starts the download unless one is running; a finished file must match md5 (when given). */
    fun download(url: String, file: File, md5: String) {
        // A second call while one download runs is ignored, even if it has a different url or
        // file.
        if (downloading != null) return
        val call = try {
            // OkHttp rejects a malformed url here with IllegalArgumentException. That is reported
            // as a failure, and the guard stays clear.
            client.newCall(Request.Builder().url(url).build())
        } catch (e: IllegalArgumentException) {
            post { it.updateFailed() }
            return
        }
        downloading = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Blog.e(TAG, "download failed: ${e.message}")
                downloading = null
                post { it.updateFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        response.close()
                        throw IOException("HTTP ${response.code()}")
                    }
                    val total = body.contentLength()
                    // Writing to a sibling .tmp file means a half-written package never sits at
                    // the final path that the exists check looks at.
                    val tmp = File(file.path + ".tmp")
                    var read = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        FileOutputStream(tmp).use { out ->
                            val buf = ByteArray(8192)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                read += n
                                // For example, 500000 of 2000000 bytes gives 25. When the length
                                // is unknown (-1), the value stays at 0 throughout.
                                val percent = if (total > 0) (read * 100 / total).toInt() else 0
                                // Posting only when the value changes limits main-thread traffic
                                // to about one message per percent.
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    post { it.updateProgress(percent) }
                                }
                            }
                        }
                    }
                    // An empty md5 skips verification.
                    if (md5.isNotEmpty() && MD5.getFileMD5(tmp) != md5) throw IOException("md5 mismatch")
                    if (file.exists()) file.delete()
                    tmp.renameTo(file)
                    downloading = null
                    post { it.downloadComplete() }
                } catch (e: IOException) {
                    Blog.e(TAG, "download failed: ${e.message}")
                    downloading = null
                    post { it.updateFailed() }
                }
            }
        })
    }

    private fun post(action: (DownLoadCallBack) -> Unit) {
        AppConfig.handler.post { callback?.let(action) }
    }
}
