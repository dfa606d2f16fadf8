/*
 * Streams an HTTP body to a file in 8 KB chunks and reports progress as whole percents on the same
 * emitter.
 */
package com.ixtavan.ei.common.utils

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Downloads a file, emitting the percent done (0-100) as it goes. */
object DownloadUtil {

    private val client by lazy { OkHttpClient() }

    /**
     * The call blocks on the subscribing thread, so subscribe on a background scheduler.
     */
    fun downloadFile1(url: String, path: String): Observable<Int> = Observable.create { emitter ->
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        val body = response.body()
        // An HTTP error status or a missing body ends the stream with an IOException that names
        // the status code.
        if (!response.isSuccessful || body == null) {
            response.close()
            emitter.tryOnError(IOException("HTTP ${response.code()}"))
            return@create
        }
        val total = body.contentLength()
        val file = File(path)
        file.parentFile?.mkdirs()
        var done = 0L
        var last = -1
        body.byteStream().use { input ->
            FileOutputStream(file).use { out ->
                val buf = ByteArray(8192)
                while (!emitter.isDisposed) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    done += n
                    // The percent is rounded down: of 20000 bytes, 8192 read gives 40 and 16384
                    // gives 81; an unknown length (-1) stays at 0.
                    val percent = if (total > 0) (done * 100 / total).toInt() else 0
                    if (percent != last) {
                        last = percent
                        emitter.onNext(percent)
                    }
                }
            }
        }
        // Ensures a final 100 when the length was unknown or 100 was not reached.
        if (last != 100) emitter.onNext(100)
        emitter.onComplete()
    }
}
