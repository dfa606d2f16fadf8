package com.ixtavan.ei.message.utils

import android.content.Context

/**
 * Keeps each service account's menu (the JSON the server sent; "" when none) so the chat can show it before the
 * next fetch.
 */
object ServiceNumMenuSPHelper {

    private const val SP_NAME = "service_num_menu"

    @JvmStatic
    fun getServiceNumInfo(context: Context, serviceId: String?): String {
        if (serviceId.isNullOrEmpty()) return ""
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(serviceId, "") ?: ""
    }

    @JvmStatic
    fun addServiceNumInfo(context: Context?, serviceId: String?, json: String?) {
        if (context == null || serviceId.isNullOrEmpty()) return
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(serviceId, json).apply()
    }
}
