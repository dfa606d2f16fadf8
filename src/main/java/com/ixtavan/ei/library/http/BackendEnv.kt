/*
 * Reads and writes the chosen environment by enum name in its own preferences file. An unknown or
 * missing name, or an uninitialised AppConfig, falls back to production.
 */
package com.ixtavan.ei.library.http

import android.content.Context
import com.ixtavan.ei.library.config.AppConfig

/**
 * The backend environment in use, kept across starts (the debug entrance switches it and restarts).
 */
class BackendEnv private constructor() {

    var HOST: ENV_HOST
        get() {
            val name = prefs()?.getString(KEY_HOST, null) ?: return DEFAULT
            return ENV_HOST.values().firstOrNull { it.name == name } ?: DEFAULT
        }
        set(value) {
            // commit writes at once, so the value is stored before any restart; with AppConfig not
            // yet set, the write is dropped.
            prefs()?.edit()?.putString(KEY_HOST, value.name)?.commit()
        }

    private fun prefs() = try {
        AppConfig.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

    companion object {
        private const val PREFS_NAME = "backend_env"
        private const val KEY_HOST = "host"
        private val DEFAULT = ENV_HOST.URL_HOST_PROD

        @JvmField
        val instance = BackendEnv()

        @JvmStatic
        fun getInstance() = instance
    }
}
