/*
 * Holds one Retrofit, built on the first createService call from baseUrl() and an OkHttp client
 * with the default timeouts and interceptors(). Subclasses choose the base URL or the interceptors
 * by overriding those two hooks.
 */
package com.ixtavan.ei.library.http

import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.constant.HttpConstant
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the app backend, on the base URL of the current environment.
 */
open class BackendService {

    /**
     * Lazy, so the environment and the interceptor list are read once, at the first createService;
     * later changes to either do not reach this instance.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    protected open fun baseUrl(): String = BackendEnv.getInstance().HOST.URL

    protected open fun interceptors(): List<Interceptor> = AppConfig.interceptors

    private fun client(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // Added in list order, so the first interceptor in the list is the first to see each
        // request.
        interceptors().forEach { builder.addInterceptor(it) }
        return builder.build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    companion object {
        @JvmField
        val instance = BackendService()

        @JvmStatic
        fun getInstance() = instance
    }
}
