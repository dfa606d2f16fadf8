package com.ixtavan.ei.main

import android.app.Application
import android.provider.Settings
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.pay.sdk.BJPay
import com.baijiahulian.pay.sdk.BJPayConst
import com.callaria.gtlog.GTLog
import com.callaria.gtlog.GTLogConfig
import com.valravia.android.zenberix_network.OkCore
import com.ixtavan.ei.common.Config
import com.ixtavan.ei.common.jockey.JockeyConfig
import com.ixtavan.ei.common.jockey.event.JockeyEventConfig
import com.ixtavan.ei.common.manager.Hubble
import com.ixtavan.ei.common.manager.Umeng
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Abi64WebViewCompat
import com.ixtavan.ei.library.utils.ActivityUtils
import com.ixtavan.ei.library.utils.AppActiveChangeListener
import com.ixtavan.rock.RockClient
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.demo.mixpush.BJHLDemoPushContentProvider
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.extension.CustomAttachParser
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.ixtavan.ei.message.utils.SessionInfoLoader
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.Observer
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.ixtavan.ei.message.utils.AVCallHelper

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
        // start and main screen; me, common screens, library
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        Config.init(this, AppConfig.VersionInfo(versionName))
        RockClient.getDefault().init(this)
        ActivityUtils.getInstance().registerActivityLifecycle(this)
        Hubble.init(this, versionName, !AppConfig.isProduceEnv())
        Umeng.preInit(this)
        JockeyConfig.registerJockeyEvents(JockeyEventConfig.getJockeyEventConfigs())
        Abi64WebViewCompat.obliterate()
        // IM and chat: the IM signs the stored account in again; the UIKit and its attachments
        DemoCache.setContext(this)
        NIMClient.init(this, storedLoginInfo(), null)
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        NimUIKit.init(this)
        storedLoginInfo()?.let { DemoCache.setAccount(it.account) }
        SessionHelper.init()
        // what outgoing messages push to the receivers' vendors; the system numbers' card updates
        NimUIKitImpl.setCustomPushContentProvider(BJHLDemoPushContentProvider())
        ReactiveCardManager.getInstance().init()
        // message and contact: the UIKit's user infos are the backend's session infos
        (NimUIKitImpl.getUserInfoProvider() as? DefaultUserInfoProvider<*>)?.setLoader(SessionInfoLoader)
        // calls: a call message that comes in opens the call screen (held while the app is in the background)
        AVCallHelper.getInstance().init()
        // back in the foreground: a call still running opens its screen again
        ActivityUtils.getInstance().registerActiveChangeListener(object : AppActiveChangeListener {
            override fun onActiveChanged(active: Boolean) {
                if (active) AVCallHelper.getInstance().restoreAVCallSession()
            }
        })
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(Observer<List<IMMessage>> { messages ->
            messages.filter { MessageHelper.isAVCallCreateMessage(it) }.forEach { AVCallHelper.getInstance().onIncomingAVCallCreateMessage(it) }
        }, true)
        // another account's revoke leaves its tip where the message was (a manager's on another's message: the forced one)
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(Observer<RevokeMsgNotification> {
            MessageHelper.getInstance().onRevokeMessage(it.message, it.revokeAccount, it.revokeAccount != it.message?.fromAccount)
        }, true)
    }

    /** The IM account and token saved at the last sign-in, or null. */
    private fun storedLoginInfo(): LoginInfo? {
        val account = Preferences.getUserAccount()
        val token = Preferences.getUserToken()
        return if (!account.isNullOrEmpty() && !token.isNullOrEmpty()) LoginInfo(account, token) else null
    }
}
