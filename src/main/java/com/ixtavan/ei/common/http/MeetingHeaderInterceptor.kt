/*
 * Adds a JSON content type and a user agent built from the installed app's version name to every
 * request, then passes the rebuilt request down the chain.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.AppUtils
import okhttp3.Interceptor
import okhttp3.Response

class MeetingHeaderInterceptor(val version: String) : Interceptor {

    val TAG = MeetingHeaderInterceptor::class.java.getName()


    companion object{
        const val USER_AGENT_HEADER_KEY = "User-Agent"

        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"

        const val CONTENT_TYPE_HEADER_VALUE = "application/json"
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any value already set under the same name instead of adding a second
        // one, so both headers set here override what the caller set.
        builder.header(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
        builder.header(
            USER_AGENT_HEADER_KEY,
            String.format(
                "LingXi-android-ei-%s",
                AppUtils.getVerName(AppConfig.application)
            )
        )

        val response = chain.proceed(builder.build())

        return response
    }
}
