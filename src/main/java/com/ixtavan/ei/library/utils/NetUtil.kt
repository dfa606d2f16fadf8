/*
 * Connectivity as reported by the shared LiveNetworkMonitor.
 */
package com.ixtavan.ei.library.utils

import com.ixtavan.ei.library.http.LiveNetworkMonitor

object NetUtil {
    @JvmStatic
    fun isConnected(): Boolean = LiveNetworkMonitor.INSTANCE.isConnected()
}
