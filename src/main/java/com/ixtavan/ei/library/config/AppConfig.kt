package com.ixtavan.ei.library.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.danikula.videocache.HttpProxyCacheServer
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.http.ENV_HOST
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import okhttp3.Interceptor

/**
 * The app-wide context and settings, set once by [init] from the Application.
 */
object AppConfig {

    /** The WeChat app id this app registers with. */
    const val WX_APP_ID = "wx_ei_app"

    @get:JvmName("application")
    lateinit var application: Application

    @get:JvmName("versionInfo")
    lateinit var versionInfo: VersionInfo

    /** The current user's display number, set by Config.init. */
    @JvmField
    var userId: String = ""

    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    /** Interceptors of the app backend's client (BackendService). */
    @JvmField
    val interceptors: MutableList<Interceptor> = ArrayList()

    /** Interceptors of the meeting host's client (MeetingBackendService). */
    @JvmField
    val ixtavanInterceptors: MutableList<Interceptor> = ArrayList()

    private var firstRun: Boolean? = null
    private var proxy: HttpProxyCacheServer? = null

    val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(application, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
    }

    /** The ordinal of the backend environment: 0 dev, 1 test, 2 beta, 3 prod. */
    val currentEnv: Int
        @JvmStatic get() = BackendEnv.getInstance().HOST.ordinal

    @get:JvmName("isProduceEnvValue")
    val isProduceEnv: Boolean
        get() = isProduceEnv()

    @JvmStatic
    fun isProduceEnv(): Boolean = BackendEnv.getInstance().HOST == ENV_HOST.URL_HOST_PROD

    @JvmStatic
    fun init(application: Application, versionInfo: VersionInfo) {
        this.application = application
        this.versionInfo = versionInfo
    }

    @JvmStatic
    fun getApplication(): Application = application

    @JvmStatic
    fun getVersionInfo(): VersionInfo = versionInfo

    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    @JvmStatic
    fun addIxtavanInterceptor(interceptor: Interceptor) {
        ixtavanInterceptors.add(interceptor)
    }

    /** Preferences of one feature, kept in a file of their own. */
    @JvmStatic
    fun getIsolatedSharedPreferences(name: String): SharedPreferences =
        application.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** True on the first start after installing or upgrading to this version. */
    @JvmStatic
    fun isFirstRun(): Boolean {
        firstRun?.let { return it }
        val prefs = getIsolatedSharedPreferences("app_config")
        val key = "first_run_" + versionInfo.name
        val first = !prefs.getBoolean(key, false)
        if (first) prefs.edit().putBoolean(key, true).apply()
        firstRun = first
        return first
    }

    @JvmStatic
    fun getProxy(): HttpProxyCacheServer {
        return proxy ?: HttpProxyCacheServer(application).also { proxy = it }
    }

    /** The version of this build: name, build number and the commit it was built from. */
    class VersionInfo @JvmOverloads constructor(
        @JvmField val name: String,
        @JvmField val buildNumber: String = "",
        @JvmField val commitHash: String = ""
    )
}
