/*
 * Builds a debug screen, reached through the "/me/debug/entrance" route, that shows version, user,
 * device, screen and statistics-id details. Tapping the title copies the same details to the
 * clipboard. Choosing a radio button stores a new backend host, clears IM login data and then
 * kills the app's processes after two seconds. Other rows reset the upgrade-dialog counters for a
 * typed version and upload recent logs. onCreate must pre-check the radio button before attaching
 * the listener, or showing the current host would trigger the restart.
 */
package com.ixtavan.ei.me.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.DeviceIdManager
import com.ixtavan.ei.common.version.AppUpgradeManager
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.http.ENV_HOST
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.ActivityUtils
import com.ixtavan.ei.library.utils.ClipboardUtil
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.callaria.gtlog.GTLog
import com.callaria.gtlog.UploadParams
import kotlin.system.exitProcess

@Route(path = "/me/debug/entrance")
class SettingActivity : BaseMvvmActivity<BaseViewModel>(), View.OnClickListener {
    override fun getLayout(): Int = R.layout.activity_setting

    /**
     * The title view doubles as a copy button; the text comes from getDebugInfo, so it reflects
     * the radio button checked at tap time.
     */
    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView("调试信息", context).apply {
            setOnClickListener {
                ClipboardUtil.clipboardCopyText(this@SettingActivity, getDebugInfo())
                resources.getString(R.string.common_copy_success).showToast()
            }
        }
    }

    /**
     * The right-hand text acts as a back button; it does nothing when the context is not an
     * Activity.
     */
    override fun getRightView(context: Context): View {
        return TextView(context).apply {
            text = "返回"
            textSize = 16.0f
            setOnClickListener {
                (context as? Activity)?.onBackPressed()
            }
        }
    }

    /**
     * Each branch compares the checked id with one of the four radio buttons, writes the matching
     * host into BackendEnv, then restarts; any other id is ignored.
     */
    private val listener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                findViewById<RadioButton>(R.id.radioDev).id -> {
                    BackendEnv.getInstance().HOST = ENV_HOST.URL_HOST_DEV
                    changeEnvKillProcess()
                }
                findViewById<RadioButton>(R.id.radioTest).id -> {
                    BackendEnv.getInstance().HOST = ENV_HOST.URL_HOST_TEST
                    changeEnvKillProcess()
                }
                findViewById<RadioButton>(R.id.radioRelease).id -> {
                    BackendEnv.getInstance().HOST = ENV_HOST.URL_HOST_PROD
                    changeEnvKillProcess()
                }
                findViewById<RadioButton>(R.id.radioBeta).id -> {
                    BackendEnv.getInstance().HOST = ENV_HOST.URL_HOST_BETA
                    changeEnvKillProcess()
                }
            }
        }

    /**
     * The IM service is looked up by route, and its clear step is skipped if the result is not an
     * IMLoginService. The 2000 ms delay keeps the toast on screen before the process ends.
     * Handler() binds to the calling thread's looper, which is the UI thread when called from the
     * radio listener.
     */
    private fun changeEnvKillProcess() {
        "环境切换成功，App需要退出重启".showToast()
        val imService = ARouter.getInstance().build("/message/imlogin").navigation() as? IMLoginService
        imService?.clearIMInfo(this)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                killAppProcess()
            }
        }, 2000)
    }

    /**
     * 结束进程
     */
    private fun killAppProcess() {
        // Every listed process other than this one is killed first, so none of them keeps running
        // with the old host.
        val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (runningAppProcessInfo in mActivityManager.runningAppProcesses) {
            if (runningAppProcessInfo.pid != Process.myPid()) {
                Process.killProcess(runningAppProcessInfo.pid)
            }
        }
        // Activities are finished before the own process is killed; exitProcess(0) ends the JVM if
        // killProcess returns.
        ActivityUtils.getInstance().removeAndFinishAll(true)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Runs before initListener, so setting isChecked here does not reach the environment listener.
     */
    fun initView() {
        checkRadioChecked()
    }

    /**
     * Production builds always mark the release button. Otherwise the current host selects the
     * button. A host matching none of the three non-production values leaves every button
     * unchecked, even the production one.
     */
    private fun checkRadioChecked() {
        if (AppConfig.isProduceEnv()) {
            findViewById<RadioButton>(R.id.radioRelease).isChecked = true
        } else {
            //切换环境显示
            if (BackendEnv.getInstance().HOST == ENV_HOST.URL_HOST_TEST) {
                findViewById<RadioButton>(R.id.radioTest).isChecked = true
            } else if (BackendEnv.getInstance().HOST == ENV_HOST.URL_HOST_DEV) {
                findViewById<RadioButton>(R.id.radioDev).isChecked = true
            } else if (BackendEnv.getInstance().HOST == ENV_HOST.URL_HOST_BETA) {
                findViewById<RadioButton>(R.id.radioBeta).isChecked = true
            }
        }
    }

    /**
     * Produces the same fields that initData shows, one "label:value" line each, followed by the
     * environment label.
     */
    private fun getDebugInfo(): String {
        return StringBuilder().run {
            append("版本信息:")
                .append("${AppConfig.versionInfo.name}-${AppConfig.versionInfo.buildNumber}-${AppConfig.versionInfo.commitHash}")
                .append("\n")
            append("设备信息:").append("${Build.BRAND}-${Build.MODEL}-${Build.VERSION.RELEASE}").append("\n")
            append("用户信息:")
                .append("${AuthManager.getInstance().currentUserInfo.displayNumber}-${DeviceIdManager.getInstance().deviceId}")
                .append("\n")
            // The last value is the width in density-independent units, e.g. 1080 px at density
            // 3.0 gives 360.
            append("屏幕信息:")
                .append("${ScreenUtil.screenWidth}*${ScreenUtil.screenHeight}, ${ScreenUtil.density}, ${ScreenUtil.screenWidth / ScreenUtil.density}")
                .append("\n")
            // With no button checked, checkedRadioButtonId is -1, findViewById returns null and
            // the line ends empty.
            append("环境信息:").append(findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)?.text ?: "")
            toString()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        findViewById<TextView>(R.id.versionNumber).text =
            "${AppConfig.versionInfo.name}-${AppConfig.versionInfo.buildNumber}-${AppConfig.versionInfo.commitHash}"
        findViewById<TextView>(R.id.userText).text =
            "${AuthManager.getInstance().currentUserInfo.displayNumber}-${DeviceIdManager.getInstance().deviceId}"
        findViewById<TextView>(R.id.deviceModelText).text =
            "${Build.BRAND}-${Build.MODEL}-${Build.VERSION.RELEASE}"
        // The environment group is hidden, but its checked state still feeds the environment line
        // of getDebugInfo.
        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
        val screenInfoText =
            "${ScreenUtil.screenWidth}*${ScreenUtil.screenHeight}, ${ScreenUtil.density}, ${ScreenUtil.screenWidth / ScreenUtil.density}"
        findViewById<TextView>(R.id.screenText).text = screenInfoText
        findViewById<TextView>(R.id.didText).text = HubbleStatisticsSDK.getDid()
    }

    /**
     * The radio listener is attached only here, after initView has set the initial check.
     */
    private fun initListener() {
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(listener)
        findViewById<LinearLayout>(R.id.sendLogView).setOnClickListener(this)
        // Both preference keys are built from the version typed in versionText. Zeroing the show
        // count and last-show time resets the stored record for that version. apply() writes
        // asynchronously.
        findViewById<LinearLayout>(R.id.clearDialogFlag).setOnClickListener {
            val prefs = AppConfig.getIsolatedSharedPreferences("app_update_data")
            val editor = prefs.edit()
            val dialogShowCountMarkKey =
                AppUpgradeManager.getInstance().getDialogShowCountMarkKey(findViewById<EditText>(R.id.versionText).text.toString())
            editor.putInt(dialogShowCountMarkKey, 0)
            val dialogLastShowTimeMarkKey =
                AppUpgradeManager.getInstance().getDialogLastShowTimeMarkKey(findViewById<EditText>(R.id.versionText).text.toString())
            editor.putLong(dialogLastShowTimeMarkKey, 0)
            editor.apply()
            "${findViewById<EditText>(R.id.versionText).text}版本弹窗清除成功".showToast()
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the sendLogView row; clicks from any other
        // view are ignored.
        when (v) {
            findViewById<LinearLayout>(R.id.sendLogView) -> {
                // Requests an upload of 14 days of logs. The result is reported only by toast, on
                // the main thread (the callback runs on the upload thread).
                val uploadParams = UploadParams.Builder().setDays(14).setCallback(object : UploadParams.UploadCallback {
                    override fun onFailure(code: Int, msg: String) {
                        runOnUiThread { "上传失败,$code, $msg".showToast() }
                    }

                    override fun onSuccess(msg: String) {
                        runOnUiThread { "上传成功".showToast() }
                    }
                }).build()
                GTLog.upload(uploadParams)
            }
        }
    }

    /**
     * Order matters: view state first, then data and visibility, then listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化View
        initView()
        //初始化数据
        initData()
        //初始化监听器
        initListener()
    }
}
