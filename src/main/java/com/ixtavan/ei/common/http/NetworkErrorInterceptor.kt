/*
 * Stops a request before it is sent when LiveNetworkMonitor reports no connection, showing the
 * connect-fail string as a toast and throwing NoNetworkException with the same text; otherwise the
 * request goes on unchanged.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.R
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.LiveNetworkMonitor
import com.ixtavan.ei.library.http.exception.NoNetworkException
import com.ixtavan.ei.library.utils.showToast
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class NetworkErrorInterceptor : Interceptor {

    val TAG = this.javaClass.name

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Connectivity is checked again on every request.
        if (LiveNetworkMonitor.INSTANCE.isConnected()) {
            return chain.proceed(chain.request())
        } else {
            AppConfig.application.getString(R.string.common_connect_fail).showToast()
            throw NoNetworkException(AppConfig.application.getString(R.string.common_connect_fail))
        }
    }
}
