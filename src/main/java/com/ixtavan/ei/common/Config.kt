/*
 * Sets up the shared AppConfig at startup: it initializes it with the application and version
 * info, records the current user's display number, and then registers two header interceptors.
 */
package com.ixtavan.ei.common

import android.app.Application
import com.ixtavan.ei.common.http.IxtavanHeaderInterceptor
import com.ixtavan.ei.common.http.HeaderInterceptor
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig

object Config {
    /**
     * 初始化应用配置、当前用户以及请求头拦截器
     */
    fun init(application: Application, versionInfo: AppConfig.VersionInfo) {
        AppConfig.init(application, versionInfo)
        AppConfig.userId = AuthManager.getInstance().currentUserInfo.displayNumber
        // Both interceptors are built from the same version name.
        AppConfig.addInterceptor(HeaderInterceptor(versionInfo.name))
        AppConfig.addIxtavanInterceptor(IxtavanHeaderInterceptor(versionInfo.name))
    }
}
