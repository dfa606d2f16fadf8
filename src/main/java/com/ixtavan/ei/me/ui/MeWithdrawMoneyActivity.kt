/*
 * Lets the user withdraw part or all of their balance to a linked WeChat account. On create it
 * styles and filters the amount field, then loads the balance and afterwards the WeChat profile,
 * with one loading dialog spanning both requests. Each edit to the amount is checked against the
 * loaded balance, which enables the button and sets the tip text. The tip doubles as a "withdraw
 * all" shortcut. A successful withdrawal posts WithdrawMoneyEvent on EventBus and closes the
 * screen; every subscription is added to mDisposable.
 */
package com.ixtavan.ei.me.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.data.viewmodel.BalanceViewModel
import com.ixtavan.ei.common.data.vo.Balance
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.MoneyValueFilter
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.common.utils.PromptDialog
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.InjectorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.me_activity_withdraw_money.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/me/withdraw/money")
class MeWithdrawMoneyActivity : BaseMvvmActivity<BalanceViewModel>() {
    /**
     * Holds only the most recently created loading dialog: getBalance's dialog is dismissed by
     * getWeChatInfo's callbacks or by getBalance's error path, and withdrawMoney replaces the
     * reference with its own.
     */
    private var promptDialog: PromptDialog? = null
    /**
     * Stays null until getBalance succeeds. While it is null, checkWithdrawEnableStatus and the
     * withdraw-all tap do nothing.
     */
    private var balance: Balance? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getBalanceViewModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.me_activity_withdraw_money
    }

    override fun getTitle(context: Context): String {
        return getString(R.string.me_balance_withdraw_title)
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * initView installs the input filters before initListener attaches the text watcher; initData
     * starts the balance request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        promptDialog?.dismiss()
    }

    private fun initData() {
        checkNetwork()
    }

    private fun initView() {
        //设置weChatAccountTitle的字体样式
        weChatAccountTitle.paint.isFakeBoldText = true
        withdrawRMBSymbol.paint.isFakeBoldText = true
        inputWithdrawMoney.paint.isFakeBoldText = true
        // LengthFilter caps the amount text at 10 characters.
        inputWithdrawMoney.filters = arrayOf(MoneyValueFilter(), InputFilter.LengthFilter(10))
    }

    private fun initListener() {
        meWithdrawButton.setOnClickListener {
            // The click acts only while checkWithdrawEnableStatus has enabled the button.
            if (it.isEnabled) {
                withdrawMoney()
            }
        }

        inputWithdrawMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkWithdrawEnableStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Opens the account screen with key_bind_status set to true and closes this screen, so a
        // return starts a fresh instance that reloads the balance.
        withdrawTopBg.setOnClickListener {
            ARouter.getInstance().build("/me/balance/account")
                .withBoolean("key_bind_status", true)
                .navigation(this)

            finish()
        }

        /**
         * 全部提现
         */
        withdrawTips.setOnClickListener {
            // Acts only while the tip shows the withdraw-all text, not while it shows an error
            // such as insufficient balance.
            if (withdrawTips.text.trim().toString() == resources.getString(R.string.me_money_withdraw_all)) {
                this.balance?.let {
                    inputWithdrawMoney.setText(it.balance)
                    // Puts the cursor after the filled-in amount.
                    inputWithdrawMoney.setSelection(inputWithdrawMoney.text.length)
                }
            }
        }
    }

    private fun checkNetwork() {
        if (NetworkUtil.isNetworkConnected(this)) {
            getBalance()
        } else {
            // When offline the balance is never fetched, so it stays null and the button is never
            // enabled by validation.
            Blog.e(TAG, "common_connect_fail")
        }
    }

    /**
     * With balance "50.00": empty input disables the button and shows withdraw-all in blue; 0.5
     * disables it and shows the 1-yuan minimum in red; 60 disables it and shows insufficient
     * balance in red; 20 enables it. A negative value disables the button and leaves the tip as it
     * was.
     */
    private fun checkWithdrawEnableStatus() {
        balance?.run {
            val inputString = inputWithdrawMoney.text.trim().toString()
            if (TextUtils.isEmpty(inputString)) {
                meWithdrawButton.isEnabled = false
                withdrawTips.text = resources.getString(R.string.me_money_withdraw_all)
                withdrawTips.setTextColor(ContextCompat.getColor(this@MeWithdrawMoneyActivity, R.color.color_0091FF))
                return
            }

            val value = ParseUtil.strParseToDouble(inputString)
            if (value >= 1) {
                // Inside run the receiver is the Balance object, so this.balance is its string
                // amount, not the activity field.
                if (value > ParseUtil.strParseToDouble(this.balance)) {
                    meWithdrawButton.isEnabled = false
                    withdrawTips.text = resources.getString(R.string.me_money_withdraw_no_enough_balance)
                    withdrawTips.setTextColor(ContextCompat.getColor(this@MeWithdrawMoneyActivity, R.color.color_F34A36))
                } else {
                    meWithdrawButton.isEnabled = true
                    withdrawTips.text = resources.getString(R.string.me_money_withdraw_all)
                    withdrawTips.setTextColor(ContextCompat.getColor(this@MeWithdrawMoneyActivity, R.color.color_0091FF))
                }
            } else {
                meWithdrawButton.isEnabled = false
                if (value >= 0) {
                    withdrawTips.text = resources.getString(R.string.me_money_withdraw_min_value_1_yuan)
                    withdrawTips.setTextColor(ContextCompat.getColor(this@MeWithdrawMoneyActivity, R.color.color_F34A36))
                }
            }
        }
    }

    private fun getBalance() {
        promptDialog = DialogUtils.createPromptDialog(
            this,
            resources.getString(R.string.common_loading_tips),
            true
        )
        promptDialog?.show()

        // On success the dialog stays open and is dismissed by getWeChatInfo. On failure it is
        // dismissed here and the error message is shown.
        mViewModel.getBalance().ioToMain()
            .ioToMain()
            .subscribe({
                this.balance = it
                balanceTips.text = String.format(resources.getString(R.string.me_balance_tips), it.balance)
                balanceTips.visibility = View.VISIBLE
                withdrawTips.visibility = View.VISIBLE
                withdrawTips.text = resources.getString(R.string.me_money_withdraw_all)
                withdrawTips.setTextColor(ContextCompat.getColor(this@MeWithdrawMoneyActivity, R.color.color_0091FF))
                getWeChatInfo()

            }, {
                promptDialog?.dismiss()
                it.printStackTrace()
                showToast(it.message ?: it.toString())
            }).addTo(mDisposable)
    }

    /**
     * Dismisses the shared loading dialog in both outcomes. A failure is only printed, so the
     * avatar and nickname stay unset.
     */
    private fun getWeChatInfo() {
        mViewModel.getWeChatInfo()
            .ioToMain()
            .ioToMain()
            .subscribe({
                promptDialog?.dismiss()
                showWeChatInfo(it.headImgUrl, it.nickName)

            }, {
                promptDialog?.dismiss()
                it.printStackTrace()

            }).addTo(mDisposable)
    }

    private fun showWeChatInfo(avatarUrl: String, nickName: String) {
        // Rounds the avatar corners by the dp_4 dimension and shows the common avatar while
        // loading or on error.
        Glide.with(this)
            .load(avatarUrl)
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(resources.getDimension(R.dimen.dp_4).toInt()))
                    .placeholder(GlideUtils.COMMON_AVATAR).error(GlideUtils.COMMON_AVATAR)
            )
            .into(weChatIcon)

        withdrawWeChatNumber.text = nickName
    }

    /**
     * Sends the trimmed text exactly as typed. Its validity relies on the button having been
     * enabled by checkWithdrawEnableStatus.
     */
    private fun withdrawMoney() {
        val inputString = inputWithdrawMoney.text.trim().toString()
        promptDialog =
            DialogUtils.createPromptDialog(this, resources.getString(R.string.common_loading_tips), false)
        promptDialog?.show()

        mViewModel.balanceWithdrawMoney(BalanceWithdrawRequest(inputString))
            .ioToMain()
            .subscribe({
                // Posts the event before finishing so that other subscribers can refresh their
                // balance.
                notifyBalance()
                promptDialog?.dismiss()
                showToast(resources.getString(R.string.me_balance_withdraw_success))
                finish()

            }, {
                promptDialog?.dismiss()
                it.printStackTrace()
                showToast(it.message ?: it.toString())
            }).addTo(mDisposable)
    }

    private fun notifyBalance() {
        EventBus.getDefault().post(WithdrawMoneyEvent())
    }

    /**
     * Carries no data; subscribers react to its type alone.
     */
    class WithdrawMoneyEvent

    companion object {
        const val TAG = "MeWithdrawMoneyActivity"
    }
}
