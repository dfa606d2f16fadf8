/*
 * Wraps one process-wide RockClient that serves feature toggles. initRock gathers an app label, a
 * player core version from manifest metadata and a device id kept in SharedPreferences, then
 * builds the client from them. The toggle and user-id calls go through the stored client, so they
 * depend on initRock having succeeded. If the client is missing, the non-null assertion throws,
 * the exception is caught and printed, and getSyncToggle returns null. The app name, version and
 * preferences are cached in fields after the first lookup.
 */
package com.zenberix.live.infs.log.rock

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import com.ixtavan.rock.RockBuilder
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.http.RockEnv
import com.ixtavan.rock.http.pojo.Toggle
import java.util.HashMap

object Rock {
    private const val SP_NAME = "sp_bj_video_player"
    private const val SP_KEY_HAS_UUID = "sp_key_has_uuid"
    private const val SP_KEY_UUID = "sp_key_uuid"
    private const val KEY_ROCK = "wenzaizhibo"
    private var appName :String? = null
    /**
     * Stays null when playerType is neither "1" nor "2", so the metadata lookup repeats on every
     * call.
     */
    private var version :String? = null
    private var sp: SharedPreferences? = null
    private var rockClient: RockClient? = null

    /**
     * If building the client throws, the exception is printed and rockClient keeps its previous
     * value.
     */
    fun initRock(application: Application, userId: String?, playerType: String?, env: Int){
        val params = HashMap<String,String?>()
        params["custom_type"] = getAppName(application)
        // A null playerType becomes the literal string "null" through the template.
        params["play_type"] = "$playerType"

        try {
            val rockBuilder = RockBuilder()
                .setNamespace(KEY_ROCK) //rock后台对应的key
                .setAppVersion(getVersion(application, playerType)) //播放器内核版本号
                .setDeviceId(getUUID(application)) //手机唯一标识
                .setUserId(userId) //你app的用户的id
                .setParams(params)
                .setEnv(if (env == 2) RockEnv.PROD else RockEnv.BETA) // env 为 2 时用 ROCK 正式环境
            // The second getUUID call returns the same id, because the first call already stored
            // it and apply updates the in-memory preferences at once.
            Log.d("rock", "initRock: ${getUUID(application)}")
            rockClient = RockClient.newInstance(application, rockBuilder) //注册rock_client为全局的
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when rockClient was never set or getToggle throws.
     */
    fun getSyncToggle(toggleName: RockToggleName): Toggle? {
        try {
            return rockClient!!.getToggle(toggleName.mValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun setUserId(userId: String){
        try {
            rockClient!!.setUserId(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAsyncToggle(toggleName: RockToggleName, callback: SimpleToggleCallBack) {
        try {
            rockClient!!.getToggleAsync(toggleName.mValue, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getVersion(context: Application, playerType: String?): String? {
        var name = version
        if (name == null) {
            try {
                // The metadata value is turned into a string, so a missing key yields "null"
                // rather than null.
                if (playerType != null) name = when (playerType) {
                    "2" -> "${context.packageManager.getApplicationInfo(context.packageName,
                        PackageManager.GET_META_DATA).metaData.get("BJHLWZZBVideoPlayerCoreVersion")}"
                    "1" -> "${context.packageManager.getApplicationInfo(context.packageName,
                        PackageManager.GET_META_DATA).metaData.get("BJHLWZZBLivePlayerCoreVersion")}"
                    else -> null
                }
                version = name
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        Log.d("rock", "getVersion: $name")
        return name
    }

    /**
     * Returns "" only when no preferences are cached yet and context is null. Otherwise it reuses
     * the stored id or creates and persists a new one.
     */
    private fun getUUID(context: Context?): String? {
        var uuid: String? = ""
        if (sp == null) {
            if (context == null) {
                return uuid
            }
            sp = context.getSharedPreferences(SP_NAME, 0)
        }

        // A separate boolean flag marks whether an id was saved, so the stored string is trusted
        // only when the flag is set.
        if (sp!!.getBoolean(SP_KEY_HAS_UUID, false)) {
            uuid = sp!!.getString(SP_KEY_UUID, "")
            return uuid
        }
        uuid = generateUUID()
        val editor = sp!!.edit()
        editor.putString(SP_KEY_UUID, uuid)
        editor.putBoolean(SP_KEY_HAS_UUID, true)
        editor.apply()
        Log.d("rock", "getUUID: $uuid")
        return uuid
    }

    private fun getAppName(context: Application): String? {
        var name = appName
        try {
            if (name == null) {
                name = context.packageManager
                    .getPackageInfo(context.packageName, 0)
                    .applicationInfo.loadLabel(context.packageManager).toString()
                appName = name
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Known labels are replaced by a short alias and other labels pass through. appName keeps
        // the alias, and mapping it again on later calls leaves it unchanged.
        if (name != null) {
            appName = when (name) {
                "高途学院" -> "haoke"
                "高途财经" -> "haoke"
                "高途课堂" -> "gaotu"
                "LiveInfrastructure" -> "gaotu"
                "WzzbPlaybackUI" -> "gaotu"
                "问仔直播(Debug)" -> "gaotu"
                else -> name
            }
        }
        Log.d("rock", "getVersionName: $appName")
        return appName
    }

    /**
     * Joins groups of 8, 4, 4, 4 and 12 hex digits with dashes, which gives 36 characters.
     */
    private fun generateUUID(): String {
        return String.format(
            "%s-%s-%s-%s-%s",
            seed() + seed(), seed(), seed(), seed(), seed() + seed() + seed()
        )
    }

    /**
     * For example, 0.5 gives 1.5 × 0x10000 = 0x18000, and dropping the leading "1" leaves "8000".
     * The result is always four hex digits.
     */
    private fun seed(): String {
        return Integer.toHexString(((1 + Math.random()) * 0x10000).toInt()).substring(1)
    }
}
