/*
 * Builds the auth-code request from the signed-in user's number and name plus the WebView user
 * agent, and unwraps the code as a String.
 */
package com.ixtavan.ei.message.data.repo

import android.webkit.WebSettings
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.QueryAuthCodeApi
import com.ixtavan.ei.message.data.vo.GetAuthCodeRequest
import io.reactivex.Observable

/**
 * Asks for an authorization code for the current user, which a web page of the company trades
 * for its own login.
 */
class IxtavanAuthCodeApiRepository {

    /**
     * The Retrofit service is created on first use rather than at construction.
     */
    private val queryAuthCodeApi: QueryAuthCodeApi by lazy {
        BackendService.instance.createService(QueryAuthCodeApi::class.java)
    }

    fun getIxtavanAuthCode(): Observable<String> {
        val user = AuthManager.instance.currentUserInfo
        // getDefaultUserAgent can throw when the system WebView cannot be loaded, so any exception
        // falls back to an empty user agent and the request is still made.
        val userAgent = try {
            WebSettings.getDefaultUserAgent(AppConfig.application)
        } catch (e: Exception) {
            ""
        }
        // AuthManager's current user is read on each call. A null code in the data becomes an
        // empty string, so subscribers never receive null.
        return queryAuthCodeApi.getIxtavanAuthCode(GetAuthCodeRequest(userAgent, user.displayNumber, user.displayName))
            .compose(ApiTransformer())
            .map { it.data ?: "" }
    }

    companion object {
        /**
         * The lazy singleton is created on first access; Kotlin's default lazy synchronizes that
         * creation.
         */
        val instance: IxtavanAuthCodeApiRepository by lazy { IxtavanAuthCodeApiRepository() }
    }
}
