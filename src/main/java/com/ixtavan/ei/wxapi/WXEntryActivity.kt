/*
 * Receives the results that WeChat sends back to this app. AppConfig.wxApi.handleIntent passes
 * each incoming intent to onReq or onResp. onResp turns a login response into a
 * WeChatLoginSuccessEvent on the default EventBus and then closes the activity. On Android O,
 * getTheme adds a translucent style on top of the normal theme.
 */
package com.ixtavan.ei.wxapi

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ixtavan.ei.library.R
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        const val TAG = "WXEntryActivity"
    }

    /**
     * Carries the login authorization code to whoever subscribes on the EventBus. The code is
     * empty when WeChat reports an error.
     */
    class WeChatLoginSuccessEvent(val code: String)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        try {
            // Intents can arrive from WeChat when the activity is first created or through
            // onNewIntent. Both paths use the same handler.
            AppConfig.wxApi.handleIntent(intent, this)
        } catch (ex: Exception) {
            ex.stackTrace
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Blog.d(TAG,"onNewIntent")
        // Replaces the stored intent so that getIntent returns the latest one.
        setIntent(intent)
        AppConfig.wxApi.handleIntent(intent, this)
    }
    override fun onReq(req: BaseReq?) {
        Blog.d(TAG, "rep?.openId:${req?.openId}rep?.transaction:${req?.transaction}")
    }

    override fun onResp(resp: BaseResp?) {
        Blog.d(TAG, "resp?.errCode:${resp?.errCode} resp?.type:${resp?.type}")
//        当前跳转是否为登录授权返回的登录
        if (resp != null) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                // Any error code posts an event with an empty code, so the subscriber still
                // receives a result.
                EventBus.getDefault().post(WeChatLoginSuccessEvent(""))
            } else if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                val sendAuthTemp = resp as SendAuth.Resp
                val code = sendAuthTemp.code
                passCode(code)
            }
        }
        // Runs for every response, including null, so the activity never stays open.
        finish()
    }
    private fun passCode(code: String) {
        Blog.d(TAG, "passCode")
        EventBus.getDefault().post(WeChatLoginSuccessEvent(code))
    }

    override fun getTheme(): Resources.Theme
    {
        val theme = super.getTheme()
        // The extra style is applied only when the API level is exactly that of Android O.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O)
        { theme.applyStyle(R.style.PaySdkAppTranslucentThemeO, true) }
        return theme
    }
}
