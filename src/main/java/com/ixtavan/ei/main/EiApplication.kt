package com.ixtavan.ei.main

import android.app.Application
import android.provider.Settings
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.pay.sdk.BJPay
import com.baijiahulian.pay.sdk.BJPayConst
import com.callaria.gtlog.GTLog
import com.callaria.gtlog.GTLogConfig
import com.valravia.android.zenberix_network.OkCore

/** The app's Application: the init calls that the parts leave to it. */
open class EiApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        // SDK libraries: the shared OkCore client, the pay SDK, the remote log.
        OkCore.getInstance().init(this)
        BJPay.init(this, 0, "", BJPayConst.EnvironmentType.TYPE_ONLINE, false)
        GTLog.init(this, GTLogConfig.Builder()
            .appId(packageName)
            .appVersion(packageManager.getPackageInfo(packageName, 0).versionName ?: "")
            .deviceId(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "")
            .debug(false)
            .testEnv(false)
            .build())
    }
}
