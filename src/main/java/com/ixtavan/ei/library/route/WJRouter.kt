package com.ixtavan.ei.library.route

import android.content.Intent
import android.provider.Settings
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog

/**
 * Opens screens by scheme address: "setting://main" is the system settings, any other address is
 * viewed by whatever app handles it.
 */
class WJRouter private constructor() {

    fun navigation(path: String, params: RouteParams) {
        val intent = if (path == SETTING_MAIN) Intent(Settings.ACTION_SETTINGS) else Intent(Intent.ACTION_VIEW, android.net.Uri.parse(path))
        intent.putExtras(params.extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            AppConfig.application.startActivity(intent)
        } catch (e: Exception) {
            Blog.e("WJRouter", "navigation $path: ${e.message}")
        }
    }

    companion object {
        private const val SETTING_MAIN = "setting://main"
        private val instance = WJRouter()

        @JvmStatic
        fun getInstance() = instance
    }
}
