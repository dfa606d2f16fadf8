/*
 * The about and debug rows only navigate. Log out runs in order: it clears the IM info and the
 * sign-in, posts LogoutEvent, opens the login screen and then finishes the activity stack through
 * ActivityUtils.
 */
package com.ixtavan.ei.me.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.event.LogoutEvent
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.ActivityUtils
import com.ixtavan.ei.me.R
import org.greenrobot.eventbus.EventBus

/**
 * 设置: the about page, the debug entrance and log out (the IM login and the sign-in cleared,
 * LogoutEvent posted, every screen closed and the login opened).
 */
@Route(path = "/me/personal/setting")
class MeSettingActivity : BaseActivity() {
    override fun getLayout() = R.layout.me_activity_setting

    override fun getTitle(context: Context) = getString(R.string.me_setting)

    override fun getLeftView(context: Context): View? = TitleBarHelper.createBackView(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.settingAbout).setOnClickListener {
            ARouter.getInstance().build("/me/personal/about").navigation(this)
        }
        findViewById<View>(R.id.settingDebug).setOnClickListener {
            ARouter.getInstance().build("/me/debug/entrance").navigation(this)
        }
        findViewById<View>(R.id.settingLogout).setOnClickListener { logout() }
    }

    /**
     * The IMLoginService is looked up by route, and if that lookup finds none, the IM clearing is
     * skipped.
     */
    private fun logout() {
        (ARouter.getInstance().build("/message/imlogin").navigation() as? IMLoginService)?.clearIMInfo(this)
        AuthManager.getInstance().logout()
        EventBus.getDefault().post(LogoutEvent())
        // The login screen is launched before the stack is finished.
        ARouter.getInstance().build("/me/username/login").navigation(this)
        ActivityUtils.getInstance().removeAndFinishAll(true)
    }
}
