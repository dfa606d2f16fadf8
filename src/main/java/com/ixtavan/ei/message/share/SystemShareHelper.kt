/*
 * Turns content URIs handed over by system sharing into local file paths, MIME types, links and
 * video details. getFilePath first asks the provider for a direct file path and, if that path is
 * missing or unreadable, copies the stream into a share_temp folder under the external cache.
 * Image and video lookups both go through getFilePath. Text shares use a precompiled URL pattern,
 * and the first URL it finds can be passed to RichPreview. One instance is created lazily, and its
 * init block makes sure the copy folder exists.
 */
package com.ixtavan.ei.message.share

import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.FileUtil
import com.netease.nim.uikit.api.NimUIKit
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.regex.Pattern
import kotlin.io.copyTo

/**
 * @className: SystemShareHelper
 * @description: 系统分享数据获取类
 */
class SystemShareHelper private constructor() {

    /**
     * Destination for stream copies; getFilePathByCopy refuses any name whose canonical path
     * escapes it.
     */
    private val shareTempDir = File(AppConfig.application.externalCacheDir, "share_temp")

    private var urlRegex = "https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"

    private val contentResolver = AppConfig.application.contentResolver

    private val urlPattern = Pattern.compile(urlRegex)

    init {
        if (!shareTempDir.exists()) {
            shareTempDir.mkdirs()
        }
    }

    companion object {
        val instance: SystemShareHelper by lazy { SystemShareHelper() }

        private const val TAG = "SharedDataHelper"
    }

    /**
     * 将 uri 对应文件复制到缓存目录并返回路径
     */
    private fun getFilePathByCopy(uri: Uri): String? {
        val start = System.currentTimeMillis()
        var length: Long? = 0L
        val fileName = FileUtil.getFileNameFromPath(uri.path)
        val file = File(shareTempDir, fileName)
        // The separator suffix also rejects sibling folders such as share_temp2, and names like
        // "../x" that resolve outside return null.
        if (!file.canonicalPath.startsWith(shareTempDir.canonicalPath + File.separator)) {
            Blog.e(TAG, "getFilePathByCopy: invalid file name, uri=$uri")
            return null
        }
        // The output stream is opened first, so when openInputStream throws, the empty file is
        // closed and deleted and the exception goes on to the caller.
        val fressOut = FileOutputStream(file)
        val fressIn = try {
            contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            FileUtil.closeQuietly(fressOut)
            file.delete()
            throw e
        }
        try {
            // copyTo returns the byte count; it is null when the provider gave no stream, and it
            // stays 0 when copying fails.
            length = fressIn?.copyTo(fressOut)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, e.message.toString())
        } finally {
            FileUtil.closeQuietly(fressOut)
            FileUtil.closeQuietly(fressIn)
        }

        // An empty source counts as a failure, as does a missing stream, so both return null.
        if (length != null && length != 0L) {
            Blog.d(TAG, "getFilePathByCopy: file=${file.absoluteFile}, cost ${System.currentTimeMillis() - start}")
            return file.absolutePath
        }
        return null
    }

    /**
     * 通过查询获取 uri 对应文件真实路径
     */
    private fun getRealPathFromURI(contentUri: Uri): String? {
        val start = System.currentTimeMillis()
        var path: String?
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(contentUri, proj, null, null, null)
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // An empty cursor makes getString throw, so no row also ends as null.
            cursor.moveToFirst()
            path = cursor.getString(columnIndex)
        } catch (e: Exception) {
            e.printStackTrace()
            path = null
            Blog.e(TAG, e.toString())
        } finally {
            cursor?.close()
        }
        Blog.d(TAG, "getRealPathFromURI contentUri - $contentUri, path= $path, cost ${System.currentTimeMillis() - start}")
        return path
    }

    /**
     * 获取 uri 对应的 MediaPlayer
     */
    private fun getVideoMediaPlayer(uri: Uri): MediaPlayer? {
        var player: MediaPlayer? = null
        try {
            // MediaPlayer.create returns null when it cannot prepare, and a thrown exception also
            // leaves null.
            player = MediaPlayer.create(NimUIKit.getContext(), uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return player
    }


    /**
     * 获取 文件路径
     *
     */
    fun getFilePath(uri: Uri): String? {
        // A direct path is used only when it is readable; otherwise the content is copied.
        var path = getRealPathFromURI(uri)
        if (path != null && FileUtil.isFileCanRead(path)) {
            return path
        }
        path = getFilePathByCopy(uri)
        return path
    }

    /**
     * 获取 文件类型
     *
     */
    fun getFileType(uri: Uri) = contentResolver.getType(uri) ?: "*/*"

    /**
     * 获取 图片路径
     *
     */
    fun getImagePath(uri: Uri): String? {
        return getFilePath(uri)
    }

    /**
     * 获取 链接
     *
     */
    fun getLinkFromText(text: String): String? {
        val matcher = urlPattern.matcher(text)
        if (matcher.find()) {
            return matcher.group()
        }
        return null
    }

    /**
     * 获取 链接数据
     *
     */
    fun getLinkPreviewData(url: String, listener: ResponseListener) {
        try {
            // 校验 url 格式
            URL(url)
            // The URL constructor rejects malformed strings, which then reach listener.onError
            // instead of RichPreview.
            RichPreview(listener).getPreview(url)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }
    }

    data class VideoInfo(val path: String, val duration: Long, val width: Int, val height: Int, val firstFrame: Bitmap)


    /**
     * 获取 视频信息
     *
     */
    fun getVideoInfo(uri: Uri): VideoInfo? {
        val start = System.currentTimeMillis()
        val retriever = MediaMetadataRetriever()
        try {
            // An unreadable URI throws here and reaches the caller; the finally block still
            // releases the retriever.
            retriever.setDataSource(AppConfig.application, uri)
            // This may copy the whole video into the cache before any metadata is read.
            val filePath = getFilePath(uri)
            if (filePath != null) {
                val mediaPlayer = getVideoMediaPlayer(uri)
                // Without a player, the duration is 0 and the size is 1x1, so a fallback frame is
                // a 1x1 bitmap.
                val duration = mediaPlayer?.duration?.toLong() ?: 0L
                val height = mediaPlayer?.videoHeight ?: 1
                val width = mediaPlayer?.videoWidth ?: 1
                mediaPlayer?.release()

                // When no frame can be extracted, a blank bitmap the size of the video stands in.
                val videoFrame = retriever.frameAtTime ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                Blog.d(TAG, "getVideoInfo: cost ${System.currentTimeMillis() - start}")
                return VideoInfo(filePath, duration, width, height, videoFrame)
            }
            return null
        } finally {
            retriever.release()
        }
    }
}
