/*
 * Supplies a device identifier through one lazily created shared instance. The first read of
 * deviceId takes a value stored in private shared preferences. If none is stored, it reads the
 * system setting keyed by Settings.Secure.ANDROID_ID, falls back to a random UUID when that is
 * empty, and writes the result back.
 */
package com.ixtavan.ei.common.user

import android.content.Context
import android.provider.Settings
import com.ixtavan.ei.library.config.AppConfig
import java.util.UUID

class DeviceIdManager {

    private var did = ""
    private fun checkDid() {
        // An empty did means nothing has been loaded yet. After one pass it is never empty, so
        // preferences are consulted at most once per instance.
        if (did.isEmpty()) {
            val application = AppConfig.application
            val sp = application.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            did = sp.getString(KEY, "") ?: ""
            if (did.isEmpty()) {
                did = Settings.System.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
                        ?: ""
                if (did.isEmpty()) {
                    did = UUID.randomUUID().toString()
                }
                sp.edit().putString(KEY, did).apply()
            }
        }
    }

    val deviceId: String
        get() {
            checkDid()
            return did
        }

    companion object {

        @JvmStatic

        fun getInstance() = instance

        const val KEY = "key_device_id"
        const val NAME = "sp_device_id"

        @get:JvmName("instance")

        val instance: DeviceIdManager by lazy { DeviceIdManager() }
    }
}
