/*
 * Measures and clears three cache locations: Glide's photo cache directory, the app's external
 * cache directory, and a download folder under external storage. getTotalCacheSize adds
 * getFolderSize over each location that is present. getFormatSize, also reached through
 * getTotalCacheSizeString, turns the byte total into a megabyte string. clearAllCache deletes
 * files in the same three places but keeps their directory tree.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.os.Environment
import com.bumptech.glide.Glide
import java.io.File

class CacheUtils{

    companion object {
        const val EI_DOWNLOAD_PATH = "/examplecorp/ei/fileCache/download/"

        /**
         * 删除文件；若遇到文件夹，递归删除文件夹中的文件（文件夹本身保留）
         */
        private fun deleteFile(file: File) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                // A null listing is returned for a directory that is unreadable or cannot be
                // listed. It ends only this level of recursion, and the caller's loop goes on with
                // the next sibling.
                val files = file.listFiles() ?: return
                for (i in files.indices) {
                    deleteFile(files[i])
                }
            }
        }

        /**
         * 清除缓存
         */
        fun clearAllCache(context: Context) {
            val file = Glide.getPhotoCacheDir(context)
            if (file != null) {
                deleteFile(file)
            }
            context.externalCacheDir?.let {
                deleteFile(it)
            }
            // The path is the external storage root followed by EI_DOWNLOAD_PATH. If it does not
            // exist, deleteFile does nothing, since the path is neither a file nor a directory.
            val path = Environment.getExternalStorageDirectory().absolutePath + EI_DOWNLOAD_PATH
            deleteFile(File(path))
        }

        /**
         * 获取缓存大小
         *
         * @return 缓存大小
         */
        @Throws(Exception::class)
        fun getTotalCacheSize(context: Context): Long? {
            val file = Glide.getPhotoCacheDir(context)
            var cacheSize = when (file) {
                null -> {
                    0L
                }
                else -> {
                    CacheUtils.getFolderSize(file)
                }
            }
            context.externalCacheDir?.let {
                cacheSize += CacheUtils.getFolderSize(it)
            }
            val path = Environment.getExternalStorageDirectory().absolutePath + EI_DOWNLOAD_PATH

            // A null listing means the folder is missing or unreadable, so it adds nothing to the
            // total.
            val hasCache = File(path).listFiles();
            if(hasCache != null){
                cacheSize += CacheUtils.getFolderSize(File(path))
            }
            return cacheSize
        }

        /**
         * 获取缓存大小
         *
         * @return 缓存大小
         */
        fun getTotalCacheSizeString(cacheSize: Long): String {
            return CacheUtils.getFormatSize(cacheSize)
        }

        /**
         * Sums file lengths recursively. Any exception is caught, including iterating a null
         * listing, and the method returns the amount summed so far at this level.
         */
        fun getFolderSize(file: File): Long {
            var size: Long = 0
            try {
                val fileList = file.listFiles()
                for (i in fileList.indices) {
                    // 如果下面还有文件
                    if (fileList[i].isDirectory) {
                        size += getFolderSize(fileList[i])
                    } else {
                        size += fileList[i].length()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return size
        }

        /**
         * 格式化单位
         *
         * @param size B: 字节单位
         * @return 返回格式化后的尺寸
         */
        fun getFormatSize(size: Long): String {
            // Both divisions truncate, so fractions are cut rather than rounded. Example: for
            // 3,000,000 bytes, kiloByte is 2929 and megaByte is 2. The remainder 881 gives
            // 88100/1024 = 86, so the result is "2.86MB". Anything under 1024 bytes gives
            // "0.00MB".
            val kiloByte = size / 1024
            val megaByte = (kiloByte / 1024).toInt()
            // 两位小数
            val fraction = (kiloByte % 1024 * 100 / 1024).toInt()
            return megaByte.toString() + "." + fraction.toString().padStart(2, '0') + "MB"
        }
    }
}
