/*
 * Deletes the WebView GPU cache folder inside the app's data directory, but only on the first run
 * and only on Android N or later. obliterate builds the path dataDir/app_webview/GPUCache, removes
 * it recursively and logs the result through Blog. On older systems or later runs it only logs the
 * SDK level and the first-run flag.
 */
package com.ixtavan.ei.library.utils

import android.os.Build

import com.ixtavan.ei.library.config.AppConfig

import java.io.File

object Abi64WebViewCompat {
    private const val TAG = "Abi64WebViewCompat"
    private const val APP_WEB_VIEW_DIR_NAME = "app_webview"
    private const val GPU_CACHE_DIR_NAME = "GPUCache"
    private const val CHROMIUM_PREFS_NAME = "WebViewChromiumPrefs"

    private fun printInfo(record: String?) {
        Blog.i(TAG, record.toString())
    }

    fun obliterate() {
        val sdkVersion = Build.VERSION.SDK_INT
        // Context.dataDir only exists from API 24 (N), so this version check also guards that
        // call.
        if (sdkVersion >= Build.VERSION_CODES.N && AppConfig.isFirstRun()) {
            try {
                val app = AppConfig.getApplication()
                val webViewFolder = StringBuilder()
                webViewFolder
                        .append(app.dataDir)
                        .append(File.separator)
                        .append(APP_WEB_VIEW_DIR_NAME)
                        .append(File.separator)

                // The builder already ends with a separator, so adding the cache name gives the
                // full folder path.
                val gpuCacheFolder = File(webViewFolder.toString() + GPU_CACHE_DIR_NAME)
                var res = gpuCacheFolder.deleteRecursively()
                printInfo("delete isSuccessDelete: $res")

            } catch (e: Exception) {
                e.printStackTrace()
                printInfo(e.message)
            }
        } else {
            Blog.d(TAG, "obliterate: $sdkVersion" + ",firstRun = ${AppConfig.isFirstRun()}")
        }
    }
}
