/*
 * Shows the user's balance and a list of three option rows (pay account, deal record, red packet
 * record), and routes each row and the withdraw button to other screens. onCreate fills default
 * rows, wires clicks, then loads the balance when a network is present; a bound account triggers a
 * second load of WeChat info whose nickname rebuilds the rows. The fields balance, weChatInfo and
 * promptDialog are shared by these loaders, the click handlers and the two EventBus subscribers,
 * which update state after unbinding or withdrawing.
 */
package com.ixtavan.ei.me.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.data.viewmodel.BalanceViewModel
import com.ixtavan.ei.common.data.vo.Balance
import com.ixtavan.ei.common.data.vo.BalanceOptions
import com.ixtavan.ei.common.data.vo.WeChatInfo
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.common.utils.PromptDialog
import com.ixtavan.ei.common.view.SingleDialogFragment
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.adapter.OptionsAdapter
import com.ixtavan.ei.me.utils.InjectorUtils
import kotlinx.android.synthetic.main.me_activity_balance.*
import org.greenrobot.eventbus.Subscribe

@Suppress("NAME_SHADOWING")
@Route(path = "/me/balance")
class MeBalanceActivity : BaseMvvmActivity<BalanceViewModel>() {

	companion object {
		const val TAG: String = "MeBalanceActivity"
		const val KEY_WE_CHAT_INFO: String = "key_we_chat_info"
		/**
		 * 最低提现1元
		 */
		const val MIN_WITHDRAW_MONEY: Double = 1.0
		/**
		 * These positions must match the order in which addData appends rows, so reordering
		 * addData changes which screen each click opens.
		 */
		const val POSITION_0_ME_BALANCE_ACCOUNT: Int = 0
		const val POSITION_1_ME_BALANCE_DEAL: Int = 1
		const val POSITION_2_ME_BALANCE_RED_PACKET_RECORD: Int = 2
	}

	override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getBalanceViewModelFactory()

	override fun getLayout(): Int = R.layout.me_activity_balance

	override fun getTitle(context: Context): String? {
		return getString(R.string.me_balance)
	}

	override fun getLeftView(context: Context): View? {
		return TitleBarHelper.createBackView(context)
	}

	private lateinit var optionsAdapter: OptionsAdapter
	private var promptDialog: PromptDialog? = null
	/**
	 * Stays null until a balance load succeeds; while null, the account row and the withdraw
	 * button do nothing.
	 */
	private var balance: Balance? = null
	private var weChatInfo: WeChatInfo? = null
	private var singleDialogFragment: SingleDialogFragment? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		initView()
		initListener()
		initData()
	}

	private fun initView() {
		RMBValue.paint.isFakeBoldText = true
		RMBSymbol.paint.isFakeBoldText = true
		optionsAdapter = OptionsAdapter()
		optionsRecyclerView.adapter = optionsAdapter
		optionsRecyclerView.layoutManager = LinearLayoutManager(this)
		// Default rows are shown immediately so the list is not empty while loading; the account
		// row has an empty subtitle.
		addData(true, "")
	}

	private fun initListener() {
		optionsAdapter.setOnItemClickListener(object : OnItemClickListener {
			override fun onItemClick(view: View, position: Int) {
				when (position) {
					POSITION_0_ME_BALANCE_ACCOUNT -> {
						// Passes the bind flag from the last loaded or event-built balance, so the
						// account screen opens in the matching mode.
						balance?.let { skipToBalanceAccount(it.bindStatus) }
					}
					POSITION_1_ME_BALANCE_DEAL -> {
						ARouter.getInstance()
							.build("/me/balance/deal")
							.navigation(this@MeBalanceActivity)
					}
					else -> {
						// Any position other than 0 and 1, in practice row 2, lands here;
						// weChatInfo is null if the account is unbound or its info never loaded.
						ARouter.getInstance()
							.build("/message/redpacket/record")
							.withSerializable(KEY_WE_CHAT_INFO, weChatInfo)
							.navigation(this@MeBalanceActivity)
					}
				}
			}
		})
		meBalanceWithdrawMoney.setOnClickListener {
			withdrawMoney()
		}
	}

	private fun initData() {
		checkNetwork()
	}

	override fun onDestroy() {
		super.onDestroy()
		// The loading dialog may still be showing if a request was in flight when the screen
		// closed.
		promptDialog?.dismiss()
		// dismissed when the fragment has no dialog yet or its dialog is showing
		if (singleDialogFragment != null && (singleDialogFragment?.dialog == null || singleDialogFragment!!.dialog!!.isShowing)) {
			singleDialogFragment!!.dismissAllowingStateLoss()
		}
	}

	/**
	 * 添加数据
	 */
	private fun addData(byDefault: Boolean, nickName: String?) {
		// Always produces exactly three rows in the fixed order the POSITION constants expect.
		val optionsList = arrayListOf<BalanceOptions>()
		if (byDefault) {
			optionsList.add(
				BalanceOptions(
					resources.getString(R.string.me_balance_pay_account), ""
				)
			)
		} else {
			//设置title标题，如果未成功绑定，那么就标明"去绑定"，别的情况统一显示微信昵称
			if (TextUtils.isEmpty(nickName)) {
				// Example: addData(false, "") shows the bind hint as subtitle, while
				// addData(false, "abc") shows "abc".
				optionsList.add(
					BalanceOptions(
						resources.getString(R.string.me_balance_pay_account),
						resources.getString(R.string.me_balance_go_to_bind)
					)
				)
			} else {
				optionsList.add(
					BalanceOptions(
						resources.getString(R.string.me_balance_pay_account), nickName ?: ""
					)
				)
			}
		}
		optionsList.add(
			BalanceOptions(
				resources.getString(R.string.me_balance_deal_record), ""
			)
		)
		optionsList.add(
			BalanceOptions(
				resources.getString(R.string.me_balance_red_package_record), ""
			)
		)
		optionsAdapter.setData(optionsList)
	}

	private fun checkNetwork() {
		// Offline only logs, leaving balance null, so withdraw clicks are ignored until a later
		// reload.
		if (NetworkUtil.isNetworkConnected(this)) {
			getBalance()
		} else {
			Blog.e(TAG, "common_connect_fail")
		}
	}

	private fun getBalance() {
		// Cleared first so withdraw and account clicks are ignored while the new value loads.
		balance = null
		promptDialog = DialogUtils.createPromptDialog(
			this,
			resources.getString(R.string.common_loading_tips),
			true
		)
		promptDialog?.show()
		// Also called directly by the withdraw event, which reloads without showing a dialog.
		getMyBalance()
	}


	private fun getMyBalance() {
		mViewModel.getBalance()
			.ioToMain()
			.ioToMain()
			.subscribe(
				{ mBalance ->
					balance = mBalance
					//设置余额
					RMBValue.text = mBalance.balance
					RMBSymbol.visibility = View.VISIBLE
					RMBValue.visibility = View.VISIBLE
					// For a bound account the dialog stays open until getWeChatInfo finishes.
					if (mBalance.bindStatus) {
						// 如果已经绑定，需要进一步获取微信信息 -> weChatInfo
						getWeChatInfo()
					} else {
						//未绑定
						addData(false, "")
						promptDialog?.dismiss()
					}
				},
				{ throwable ->
					promptDialog?.dismiss()
					// On failure the default money text is shown and balance stays null.
					RMBValue.text = resources.getString(R.string.me_money_default_value)
					RMBSymbol.visibility = View.VISIBLE
					RMBValue.visibility = View.VISIBLE
					throwable.printStackTrace()
				}
			)
			.addTo(mDisposable)
	}

	private fun getWeChatInfo() {
		mViewModel.getWeChatInfo()
			.ioToMain()
			.ioToMain()
			.subscribe(
				{ mWeChatInfo ->
					weChatInfo = mWeChatInfo
					// Rows are rebuilt with the nickname only on success; on failure the earlier
					// rows remain.
					promptDialog?.dismiss()
					addData(false, mWeChatInfo.nickName)
				},
				{ throwable ->
					promptDialog?.dismiss()
					throwable.printStackTrace()
				}
			)
			.addTo(mDisposable)
	}

	private fun withdrawMoney() {
		balance?.let {
			if (!it.bindStatus) {
				// An unbound account is sent to the account screen in unbound mode instead of
				// withdrawing.
				showToast(resources.getString(R.string.me_balance_unbind_tips))
				skipToBalanceAccount(false)
				return
			}
			// Example: a balance of "0.5" parses to 0.5, below 1.0, so only the minimum-amount
			// toast appears; "1.00" passes and opens the withdraw screen.
			val balanceStr: Double = ParseUtil.strParseToDouble(it.balance)
			if (balanceStr < MIN_WITHDRAW_MONEY) {
				showToast(resources.getString(R.string.me_money_withdraw_min_value_1_yuan))
				return
			}
			ARouter.getInstance()
				.build("/me/withdraw/money")
				.navigation(this@MeBalanceActivity)
		}
	}

	/**
	 * The account screen reads key_bind_status to know whether it is binding or showing a bound
	 * account.
	 */
	private fun skipToBalanceAccount(bindStatus: Boolean) {
		ARouter.getInstance()
			.build("/me/balance/account")
			.withBoolean("key_bind_status", bindStatus)
			.navigation(this@MeBalanceActivity)
	}

	@Subscribe
	fun onUnbindWeChatEventOrNot(unbindEvent: MePayAccountActivity.UnbindWeChatEventOrNot) {
		// A null weChatInfo in the event means the account is now unbound.
		weChatInfo = unbindEvent.weChatInfo
		Blog.d(TAG, "onUnbindWeChatEventOrNot weChatInfo: $weChatInfo")
		if (weChatInfo == null) {
			// The balance is rebuilt from the text currently displayed rather than reloaded, so it
			// holds whatever RMBValue shows, including the default text after a failed load.
			balance = Balance(RMBValue.text.trim().toString(), false)
			addData(false, "")
		} else {
			balance = Balance(RMBValue.text.trim().toString(), true)
			// When the nickname is null the rows are left unchanged even though balance is marked
			// bound.
			weChatInfo?.nickName?.let {
				addData(false, it)
			}
		}
	}

	@Subscribe
	fun withdrawMoney(withdrawMoneyEvent: MeWithdrawMoneyActivity.WithdrawMoneyEvent) {
		// Refreshes the shown amount after a withdrawal; balance keeps its old value until the
		// reload succeeds.
		getMyBalance()
	}
}
