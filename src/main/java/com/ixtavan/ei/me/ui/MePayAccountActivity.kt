/*
 * bound starts from the "key_bind_status" extra and decides what the single button does. If bound
 * is false, the button sends a WeChat auth request. The auth code comes back through EventBus into
 * onWeChatLoginSuccess, which binds the code and then reloads the account info. If bound is true,
 * the button calls unbindWeChat instead. bound changes only after the server succeeds, and each
 * change is posted as UnbindWeChatEventOrNot.
 */
package com.ixtavan.ei.me.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.data.vo.WeChatInfo
import com.ixtavan.ei.common.data.viewmodel.BalanceViewModel
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 提现账户: the WeChat account withdrawals go to. Binding asks WeChat for an auth code
 * (WXEntryActivity answers with WeChatLoginSuccessEvent) and sends it to the backend; unbinding
 * removes it. Either change is posted as UnbindWeChatEventOrNot for the balance screen.
 */
@Route(path = "/me/balance/account")
class MePayAccountActivity : BaseMvvmActivity<BalanceViewModel>() {

    /** The account after a bind (its WeChat info) or an unbind (null). */
    class UnbindWeChatEventOrNot(val weChatInfo: WeChatInfo?)

    /**
     * This flag is the screen's own view of the binding. Both labels and the button's action are
     * derived from it.
     */
    private var bound = false

    override fun getLayout(): Int = R.layout.me_activity_pay_account

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getBalanceViewModelFactory()

    override fun getTitle(context: Context): String = getString(R.string.me_balance_pay_account)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bound = intent.getBooleanExtra("key_bind_status", false)
        findViewById<TextView>(R.id.payAccountButton).setOnClickListener {
            // One button serves both actions. Its meaning follows bound at the moment of the tap.
            if (bound) unbind() else requestWeChatAuth()
        }
        // The labels are drawn before any info arrives. A bound account shows an empty name until
        // loadWeChatInfo answers.
        showState(null)
        if (bound) loadWeChatInfo()
    }

    private fun showState(info: WeChatInfo?) {
        findViewById<TextView>(R.id.payAccountName).text =
            if (bound) info?.nickName ?: "" else getString(R.string.me_pay_account_unbound)
        findViewById<TextView>(R.id.payAccountButton).text =
            getString(if (bound) R.string.me_pay_account_unbind else R.string.me_balance_go_to_bind)
    }

    /**
     * On failure the error is only printed, so the name stays empty.
     */
    private fun loadWeChatInfo() {
        mViewModel.getWeChatInfo().ioToMain()
            .subscribe({ showState(it) }, { it.printStackTrace() })
            .addTo(mDisposable)
    }

    private fun requestWeChatAuth() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "ei_bind_wechat"
        // This only hands the request to the WeChat SDK. The answer arrives later as a
        // WeChatLoginSuccessEvent.
        AppConfig.wxApi.sendReq(req)
    }

    @Subscribe
    fun onWeChatLoginSuccess(event: WXEntryActivity.WeChatLoginSuccessEvent) {
        // An empty code means there is nothing to bind, so no request is sent.
        if (event.code.isEmpty()) return
        mViewModel.bindWeChat(event.code).ioToMain()
            .flatMap {
                // Throwing inside flatMap turns a refused bind into onError, which toasts the
                // server's msg. getWeChatInfo runs only after a successful bind.
                if (!it.isSuccess) throw IllegalStateException(it.msg)
                mViewModel.getWeChatInfo().ioToMain()
            }
            .subscribe({
                // bound becomes true only once the info has arrived. A bind that succeeds but
                // fails to load its info leaves the screen showing unbound.
                bound = true
                showState(it)
                EventBus.getDefault().post(UnbindWeChatEventOrNot(it))
            }, {
                // A failure with no message shows no toast.
                it.message?.showToast()
            })
            .addTo(mDisposable)
    }

    private fun unbind() {
        mViewModel.unbindWeChat().ioToMain()
            .subscribe({
                // A refused unbind toasts msg and keeps bound true. A network error is only
                // printed.
                if (it.isSuccess) {
                    bound = false
                    showState(null)
                    EventBus.getDefault().post(UnbindWeChatEventOrNot(null))
                } else {
                    it.msg.showToast()
                }
            }, { it.printStackTrace() })
            .addTo(mDisposable)
    }
}
