/*
 * Reads the active network from ConnectivityManager; a null context or no active network counts as
 * not connected.
 */
package com.ixtavan.ei.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtil {

    private fun activeInfo(context: Context?): NetworkInfo? {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = activeInfo(context)?.isConnected == true

    @JvmStatic
    fun isNetAvailable(context: Context?): Boolean = activeInfo(context)?.isAvailable == true

    /** The network class: 10 Wi-Fi, 1 2G, 2 3G, 3 4G, 0 offline. */
    @JvmStatic
    fun getNetworkClass(context: Context?): Int {
        val info = activeInfo(context) ?: return 0
        if (info.type == ConnectivityManager.TYPE_WIFI) return 10
        // Non-Wi-Fi networks go by subtype: the subtypes in the first list give 1, 13 gives 3, and
        // every other subtype, unknown ones included, gives 2.
        return when (info.subtype) {
            1, 2, 4, 7, 11 -> 1
            13 -> 3
            else -> 2
        }
    }
}
