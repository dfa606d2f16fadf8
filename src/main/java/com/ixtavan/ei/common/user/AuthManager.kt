/*
 * Keeps session state in one SharedPreferences file that is read on each access. The user's info
 * is cached in memory after its first read, and the remark map lives only in memory. login stores
 * the token and user, logout wipes both along with the cache and map, and getPersonsForObservable
 * refills the map from the backend.
 */
package com.ixtavan.ei.common.user

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

/**
 * The signed-in user: the backend token, the user's info, the remark names set on colleagues and
 * the privacy consent. Kept in preferences across starts.
 */
class AuthManager private constructor() {

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = AppConfig.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The JvmName stops this getter from clashing on the JVM with the explicit getAccessToken()
     * below; an absent token reads as "", which is what isLogin tests.
     */
    @get:JvmName("accessToken")
    @set:JvmName("accessToken")
    var accessToken: String
        get() = prefs.getString(KEY_TOKEN, "") ?: ""
        set(value) {
            prefs.edit().putString(KEY_TOKEN, value).apply()
        }

    @get:JvmName("currentUserInfo")
    @set:JvmName("currentUserInfo")
    var currentUserInfo: CurrentUserInfo
        get() {
            cachedUserInfo?.let { return it }
            val json = prefs.getString(KEY_USER, null)
            // When nothing is stored, this gives an empty CurrentUserInfo, never null; it is
            // cached too, so later reads skip the JSON parse until logout or the setter runs.
            val info = json?.let { gson.fromJson(it, CurrentUserInfo::class.java) } ?: CurrentUserInfo()
            cachedUserInfo = info
            return info
        }
        set(value) {
            cachedUserInfo = value
            prefs.edit().putString(KEY_USER, gson.toJson(value)).apply()
        }

    private var cachedUserInfo: CurrentUserInfo? = null

    /** Remark names and frequent-contact marks by the colleague's display number. */
    @get:JvmName("remarkHashMap")
    val remarkHashMap: HashMap<String, RemarkPersonBean> = HashMap()

    fun getAccessToken(): String = accessToken

    fun setAccessToken(token: String) {
        accessToken = token
    }

    fun getCurrentUserInfo(): CurrentUserInfo = currentUserInfo

    fun getRemarkHashMap(): HashMap<String, RemarkPersonBean> = remarkHashMap

    fun getPrivateProtocol(): Boolean = prefs.getBoolean(KEY_PROTOCOL, false)

    fun setPrivateProtocol(agreed: Boolean) {
        prefs.edit().putBoolean(KEY_PROTOCOL, agreed).apply()
    }

    fun isLogin(): Boolean = accessToken.isNotEmpty()

    /** Keeps what the sign-in answered: the token and the user's info. */
    fun login(token: String, userInfo: CurrentUserInfo) {
        accessToken = token
        currentUserInfo = userInfo
    }

    fun logout() {
        cachedUserInfo = null
        remarkHashMap.clear()
        // The privacy consent key is kept, so consent survives logout.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
    }

    /** Fetches the user's marked colleagues into [remarkHashMap]; emits the map. */
    fun getPersonsForObservable(): Observable<Map<String, RemarkPersonBean>> {
        // ApiTransformer ends the stream on a refused answer before the map step runs, so the map
        // is left as it was.
        return personsApi.getPersons()
            .compose(ApiTransformer())
            .map { response ->
                val persons = response.data ?: emptyList()
                synchronized(remarkHashMap) {
                    remarkHashMap.clear()
                    persons.forEach { remarkHashMap[it.displayNumber] = it }
                }
                // Emits the shared map itself, so later changes, including logout's clear, show
                // through.
                remarkHashMap
            }
    }

    private val personsApi: PersonsApi by lazy {
        BackendService.getInstance().createService(PersonsApi::class.java)
    }

    companion object {
        private const val PREFS_NAME = "auth_manager"
        private const val KEY_TOKEN = "access_token"
        private const val KEY_USER = "current_user_info"
        private const val KEY_PROTOCOL = "private_protocol"

        /**
         * Created eagerly with the class; preferences are read only when a property is used.
         */
        @JvmField
        val instance = AuthManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
