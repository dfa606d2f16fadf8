/*
 * Adds three headers to each OkHttp request and passes the rebuilt request on: a bearer token read
 * fresh from AuthManager, a JSON content type, and a user agent built from AppConfig's version
 * name.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class IxtavanHeaderInterceptor(val version: String) : Interceptor {

    val TAG = this.javaClass.name

    companion object {
        const val TOKEN_APPEND = "Bearer "
        const val AUTHORIZATION_HEADER = "Authorization"
        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        const val CONTENT_TYPE_HEADER_VALUE = "application/json"
        const val USER_AGENT_HEADER_KEY = "User-Agent"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val builder = request.newBuilder()

        builder.addHeader(AUTHORIZATION_HEADER, TOKEN_APPEND + AuthManager.getInstance().accessToken)

        builder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)

        // The %s takes AppConfig's version name, not the version given to the constructor.
        val userAgent = String.format("LingXi-android-ei-%s", AppConfig.versionInfo.name)
        builder.addHeader(USER_AGENT_HEADER_KEY, userAgent)

        return chain.proceed(builder.build())
    }
}
