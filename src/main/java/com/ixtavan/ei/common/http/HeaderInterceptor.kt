/*
 * Adds a fixed set of headers to every outgoing OkHttp request, then hands the rebuilt request
 * down the chain. The headers are a bearer token, a JSON content type, the platform, the device
 * model and brand, the app version passed to the constructor, a device id and a user agent. The
 * token and device id are read from their managers on each call, so a new token is used from the
 * next request on.
 */
package com.ixtavan.ei.common.http

import android.os.Build
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.DeviceIdManager
import com.ixtavan.ei.library.config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor(val version: String) : Interceptor {

    companion object {
        const val TOKEN_APPEND = "Bearer "
        const val AUTHORIZATION_HEADER = "Authorization"
        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        const val CONTENT_TYPE_HEADER_VALUE = "application/json"
        const val OS_HEADER_KEY = "os"
        const val OS_HEADER_VALUE = "Android"
        const val APP_NAME_HEADER_KEY = "statDevice"
        /**
         * Build.MODEL and Build.BRAND are read once, when the companion object is first
         * initialised, and reused for every request.
         */
        val APP_NAME_HEADER_VALUE = Build.MODEL
        const val APP_VERSION_HEADER_KEY = "appVersion"
        var IMEI_VERSION_HEADER_VALUE = ""
        const val IMEI_HEADER_KEY = "imei"

        const val DEVICE_HEADER_KEY = "deviceAlias"
        val DEVICE_HEADER_VALUE = Build.BRAND

        const val USER_AGENT = "user-agent"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends without removing values the request already carries, so a header of
        // the same name set by the caller is sent alongside these.
        val builder = request.newBuilder()

        builder.addHeader(AUTHORIZATION_HEADER, TOKEN_APPEND + AuthManager.getInstance().accessToken)
        builder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
        builder.addHeader(OS_HEADER_KEY, OS_HEADER_VALUE)
        builder.addHeader(APP_NAME_HEADER_KEY, APP_NAME_HEADER_VALUE)
        builder.addHeader(APP_VERSION_HEADER_KEY, version)
        builder.addHeader(IMEI_HEADER_KEY, DeviceIdManager.getInstance().deviceId)
         builder.addHeader(DEVICE_HEADER_KEY, DEVICE_HEADER_VALUE)

        val userAgent = String.format("LingXi-android-ei-%s", AppConfig.versionInfo.name)
        builder.addHeader(USER_AGENT, userAgent)

        return chain.proceed(builder.build())
    }
}
