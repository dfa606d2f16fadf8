package com.ixtavan.ei.main

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.provider.IStartupManager
import com.ixtavan.ei.common.socket.SocketApi
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.schedulers.Schedulers

/**
 * 启动任务管理: the work that waits for the main screen (the speech and receipt socket, the user's
 * remark names) and for a finished IM login (the user id of the crash reports).
 */
@Route(path = "/app/startup")
class StartupManager : IStartupManager {

    override fun init(context: Context?) {
    }

    override fun initWhenMainActivityCreated() {
        if (!AuthManager.getInstance().isLogin()) return
        SocketApi.instance.connect()
        AuthManager.getInstance().getPersonsForObservable()
            .subscribeOn(Schedulers.io())
            .subscribe({ Blog.d(TAG, "remark persons: ${it.size}") }, { Blog.e(TAG, "getPersons: ${it.message}") })
    }

    override fun initAfterLogin(phoneNumber: String) {
        AppConfig.userId = phoneNumber
        CrashReport.setUserId(phoneNumber)
    }

    companion object {
        private const val TAG = "StartupManager"
    }
}
