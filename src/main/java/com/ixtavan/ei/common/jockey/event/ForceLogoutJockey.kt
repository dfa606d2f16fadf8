/*
 * Handles the page's "forceLogout" call by ending the session in a fixed order: first the IM
 * sign-in data, then the stored token and user, then the open screens.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.utils.ActivityUtils

/**
 * H5 强制退出登录: clears the sign-in and the IM login, closes every screen and opens the login.
 */
@JockeyEvent("forceLogout")
@Keep
class ForceLogoutJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        (ARouter.getInstance().build("/message/imlogin").navigation() as? IMLoginService)?.clearIMInfo(activity)
        AuthManager.getInstance().logout()
        ARouter.getInstance().build("/me/username/login").navigation(activity)
        ActivityUtils.getInstance().removeAndFinishAll(true)
    }
}
