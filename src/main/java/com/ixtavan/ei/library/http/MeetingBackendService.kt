package com.ixtavan.ei.library.http

import com.ixtavan.ei.library.config.AppConfig
import okhttp3.Interceptor

/**
 * The Retrofit services of the meeting host, with the interceptors added by addIxtavanInterceptor.
 */
class MeetingBackendService : BackendService() {

    override fun interceptors(): List<Interceptor> = AppConfig.ixtavanInterceptors

    companion object {
        @JvmField
        val INSTANCE = MeetingBackendService()
    }
}
