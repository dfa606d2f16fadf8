package com.ixtavan.ei.library.utils

import android.graphics.Bitmap
import android.os.Environment
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.UUID

/** File names, sizes, copies and the gallery folder. */
object FileUtil {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }

    /** Copies src to dst; the number of bytes copied, or -1 on failure. */
    @JvmStatic
    fun copy(src: String, dst: String): Long = try {
        File(dst).parentFile?.mkdirs()
        FileInputStream(src).use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
    } catch (e: Exception) {
        -1L
    }

    /** The file at path, made (with its folders) if missing and possible. */
    @JvmStatic
    fun create(path: String): File {
        val f = File(path)
        try {
            f.parentFile?.mkdirs()
            if (!f.exists()) f.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return f
    }

    @JvmStatic
    fun formatFileSize(size: Long): String {
        val df = DecimalFormat("#.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024L * 1024 * 1024 -> df.format(size / 1048576.0) + "MB"
            else -> df.format(size / 1073741824.0) + "GB"
        }
    }

    @JvmStatic
    fun generateFileName(): String = UUID.randomUUID().toString().replace("-", "")

    /** The part after the last dot, "" if none. */
    @JvmStatic
    fun getExtensionName(filename: String?): String {
        if (filename == null) return ""
        val dot = filename.lastIndexOf('.')
        return if (dot >= 0 && dot < filename.length - 1) filename.substring(dot + 1) else ""
    }

    @JvmStatic
    fun getFileNameFromPath(path: String?): String? = path?.substringAfterLast('/')

    @JvmStatic
    fun getSystemImagePath(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ei")
        dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun isFileCanRead(path: String?): Boolean = path != null && File(path).let { it.exists() && it.canRead() }

    /** Saves a bitmap as a JPEG in the gallery folder; null on failure. */
    @JvmStatic
    fun saveBitmap2file(bitmap: Bitmap): File? = try {
        val file = File(getSystemImagePath(), generateFileName() + ".JPEG")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        file
    } catch (e: Exception) {
        null
    }
}
