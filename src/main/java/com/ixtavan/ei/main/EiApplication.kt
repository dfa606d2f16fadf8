package com.ixtavan.ei.main

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/** The app's Application: the init calls that the parts leave to it. */
class EiApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
    }
}
