/*
 * Signs the app user into the IM and out again. startIMLogin registers `syncObserver` before
 * logging in with the user's imCode and access token. The login callback then either stores the
 * account or posts a failure. clearIMInfo runs the reverse: it unregisters the same observer, logs
 * out of the SDK, UIKit and socket, and overwrites the stored account, token and session groups.
 * The cache methods work on the "nim" folder inside the app's cache directory.
 */
package com.ixtavan.ei.message

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.event.LoginMessageEvent
import com.ixtavan.ei.common.event.LoginSyncCompletedEvent
import com.ixtavan.ei.common.provider.IMCacheListener
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.socket.SocketApi
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.auth.LoginSyncStatus
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The IM side of the app login: signs the logged-in user into the IM with their IM account and the
 * app token, keeps the account for the next start, tells the message tab (LoginMessageEvent, then
 * LoginSyncCompletedEvent once the IM has synced); and forgets it all again at logout.
 */
@Route(path = "/message/imlogin")
class IMLoginServiceImpl : IMLoginService {

    companion object {
        private const val TAG = "IMLoginService"
    }

    /**
     * Registration and removal must both pass this same object. Only SYNC_COMPLETED posts an
     * event; every other status is ignored.
     */
    private val syncObserver = Observer<LoginSyncStatus> { status ->
        if (status == LoginSyncStatus.SYNC_COMPLETED) {
            EventBus.getDefault().post(LoginSyncCompletedEvent())
        }
    }

    override fun init(context: Context?) {
    }

    override fun startIMLogin(context: Context) {
        val account = AuthManager.instance.currentUserInfo.imCode
        val token = AuthManager.instance.accessToken
        Blog.d(TAG, "startIMLogin account=$account")
        // Registered before login so that the sync which follows a successful login is observed.
        NIMClient.getService(AuthServiceObserver::class.java).observeLoginSyncDataStatus(syncObserver, true)
        // login returns at once; the result arrives later in the callback below.
        NIMClient.getService(AuthService::class.java).login(LoginInfo(account, token))
            .setCallback(object : RequestCallback<LoginInfo> {
                override fun onSuccess(param: LoginInfo?) {
                    // The account is stored only on success, so a failed login leaves the earlier
                    // values in DemoCache and Preferences untouched.
                    DemoCache.setAccount(account)
                    NimUIKit.setAccount(account)
                    Preferences.saveUserAccount(account)
                    Preferences.saveUserToken(token)
                    EventBus.getDefault().post(LoginMessageEvent(true))
                }

                override fun onFailed(code: Int) {
                    Blog.e(TAG, "startIMLogin failed code=$code")
                    // A failure code and an exception both post false, so listeners can't tell
                    // them apart. Only the log keeps the code or message.
                    EventBus.getDefault().post(LoginMessageEvent(false))
                }

                override fun onException(exception: Throwable?) {
                    Blog.e(TAG, "startIMLogin exception=${exception?.message}")
                    EventBus.getDefault().post(LoginMessageEvent(false))
                }
            })
    }

    override fun getIMCache(context: Context, listener: IMCacheListener) {
        // The size is computed on the calling thread before the listener gets it.
        listener.getIMCacheSize(sizeOf(imCacheDir(context)))
    }

    override fun clearIMInfo(context: Context) {
        // Removes the observer that startIMLogin registered.
        NIMClient.getService(AuthServiceObserver::class.java).observeLoginSyncDataStatus(syncObserver, false)
        NIMClient.getService(AuthService::class.java).logout()
        NimUIKit.logout()
        // the speech and receipt link signs out with the IM
        SocketApi.instance.logout()
        DemoCache.clear()
        // The account and token are overwritten rather than removed.
        Preferences.saveUserAccount("")
        Preferences.saveUserToken("")
        // An empty group set and an empty unread map replace the saved ones, so the next login
        // starts without the previous user's groups.
        SessionGroupHelper.saveSessionGroupOnly(SessionGroup())
        SessionGroupHelper.saveSessionGroupUnreadMsgMap(emptyMap())
    }

    override fun clearIMCache(context: Context) {
        // Deletes everything inside the folder but keeps the folder itself. A missing folder gives
        // null from listFiles, and then nothing happens.
        imCacheDir(context).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Where the IM keeps the files of messages (pictures, voice, files). */
    private fun imCacheDir(context: Context) = File(context.cacheDir, "nim")

    /**
     * Sums file lengths depth first. A folder holding a 3 KB picture and a subfolder with a 2 KB
     * voice file gives 5 KB. A directory whose listing fails counts as 0.
     */
    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()
}
