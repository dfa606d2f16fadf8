/*
 * Checks a remote toggle for a newer app version, decides whether a non-forced upgrade prompt may
 * be shown, and records each showing. getNewVersion fetches the toggle asynchronously, builds a
 * NewVersionInfo from its params and posts the outcome to the caller. hasNewVersion makes the same
 * check synchronously. notForceVersionShouldDisplay reads, and saveDialogMark writes, a show count
 * and a last-show time in an isolated preferences file. Both use the same key builders, so the
 * count grows only when saveDialogMark is called after a prompt appears.
 */
package com.ixtavan.ei.common.version

import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.ToggleCallback
import com.ixtavan.rock.http.pojo.Toggle

/**
 * Singleton: the private constructor leaves the lazy instance as the only way to get an object.
 */
class AppUpgradeManager private constructor() {

    companion object {
        @JvmStatic
        fun getInstance() = instance

        private const val TAG = "AppUpgradeManager"
        const val APP_UPGRADE_LOG = "appUpgradeLog->"
        @get:JvmName("instance")
        val instance: AppUpgradeManager by lazy {
            AppUpgradeManager()
        }
        const val TOGGLE_VERSION_CONTROL = "version_control_android"

        const val SP_NAME = "app_update_data"

        const val KEY_PREFIX = "appVersion"
    }

    /**
     * 获取 toggle 信息
     */
    fun getNewVersion(callback: NewVersionCallback) {
        RockClient.getDefault()
            .getToggleAsync(TOGGLE_VERSION_CONTROL, object : ToggleCallback {
                override fun onSuccess(toggle: Toggle) {
                    // Both branches post through AppConfig.handler, so the callback always runs on
                    // that handler's thread, whether the fetch succeeded or failed.
                    AppConfig.handler.post {
                        if (toggle.isAllow && toggle.params != null) {
                            val info = NewVersionInfo(toggle.params)
                            // The force decision compares the running app's version name against
                            // the toggle's minimum and invalid-version settings.
                            val isForceUpgrade = info.isForceUpgrade(AppConfig.versionInfo.name)
                            callback.onResult(true, info, isForceUpgrade)
                        } else {
                            callback.onResult(false, null, false)
                        }
                    }
                }

                override fun onFailure(exception: Exception) {
                    AppConfig.handler.post {
                        callback.onResult(false, null, false)
                    }
                }
            })
    }

    /**
     * 是否有更新
     */
    fun hasNewVersion(): Boolean {
        // Unlike getNewVersion, this blocks for the toggle and does not parse its params.
        val toggle = RockClient.getDefault().getToggle(TOGGLE_VERSION_CONTROL)
        return toggle.isAllow && toggle.params != null
    }

    /**
     * 非强制更新是否应该显示
     */
    fun notForceVersionShouldDisplay(version: String, notifyTimes: String): Boolean {
        val sp = AppConfig.getIsolatedSharedPreferences(SP_NAME)
        val dialogShowCount = sp.getInt(getDialogShowCountMarkKey(version), 0)
        val configForceShowCounts = try {
            Integer.parseInt(notifyTimes)
        } catch (e: NumberFormatException) {
            Blog.e(TAG, "${APP_UPGRADE_LOG}rock配置次数解析异常,不弹窗")
            e.printStackTrace()
            // A non-numeric limit becomes 0, and since the stored count is never negative, the
            // prompt is then never shown.
            0
        }

        val lastDialogShowTime =
            sp.getLong(getDialogLastShowTimeMarkKey(version), 0)
        val currentTimeStamp = System.currentTimeMillis()
        val interval = currentTimeStamp - lastDialogShowTime
        // Both conditions must hold, and the interval must exceed one day (86,400,000 ms). With
        // notifyTimes "3", a count of 2 and a last showing 25 hours ago (90,000,000 ms), the
        // result is true. A count of 3 gives false. Before the first showing, the stored time is
        // 0, so the interval is the whole current epoch time.
        val isShow = (dialogShowCount < configForceShowCounts && interval > 1 * 24 * 60 * 60 * 1000)
        Blog.i(
            TAG,
            "${APP_UPGRADE_LOG}灰度配置次数=$configForceShowCounts 已显示次数=$dialogShowCount 最后一次显示时间=$lastDialogShowTime 当前时间=$currentTimeStamp 差值=$interval"
        )
        Blog.i(TAG, "${APP_UPGRADE_LOG}是否显示升级弹窗 $isShow")
        return isShow
    }


    /**
     * 保存弹窗显示次数及时间
     */
    fun saveDialogMark(version: String) {
        val sp = AppConfig.getIsolatedSharedPreferences(SP_NAME)
        val editor = sp.edit()
        // 设置为已展示
        val dialogShowCount = sp.getInt(getDialogShowCountMarkKey(version), 0)
        val currentTimeStamp = System.currentTimeMillis()
        editor.putInt(
            getDialogShowCountMarkKey(version),
            dialogShowCount + 1
        )
        editor.putLong(
            getDialogLastShowTimeMarkKey(version),
            currentTimeStamp
        )
        editor.apply()
        Blog.i(TAG, "${APP_UPGRADE_LOG}保存标记 已显示次数=${dialogShowCount + 1},当前时间=$currentTimeStamp")
    }

    /**
     * 弹窗已展示次数 Key
     */
    fun getDialogShowCountMarkKey(version: String): String =
        "${KEY_PREFIX}${version}_${AuthManager.instance.currentUserInfo.displayNumber}_count"

    /**
     * 弹窗上次展示时间 Key
     */
    fun getDialogLastShowTimeMarkKey(version: String): String =
        "${KEY_PREFIX}${version}_${AuthManager.instance.currentUserInfo.displayNumber}_lastShowTime"
}
