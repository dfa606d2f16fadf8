/*
 * Shows a bottom dialog where the user picks how to pay for a red packet, either from the in-app
 * balance (LINGXI) or by WX, then passes the chosen type and amount to the hosting activity.
 * newInstance packs the amounts into the arguments, and parseIntent reads them back. initView then
 * wires the close and submit buttons, and initData picks the default type and links the two check
 * boxes so they act like a radio group. redPacketPayTypeEnum is the shared state: initData sets
 * it, the check-box listeners change it, and the submit handler reads it.
 */
package com.netease.nim.demo.redpacket.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment

import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.isFastClick
import com.ixtavan.ei.message.R
import com.netease.nim.demo.redpacket.RedPacketPayTypeEnum

import java.text.DecimalFormat

class RedPacketPayDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "RedPacketPayDialogFragment"
        const val REDPACKET_MONEY = "redPacketMoney"
        const val BALANCE = "balance"
        const val BINDSTATUS = "bindStatus"
        const val PAYMONEY = "payMoney"

        /**
         * Stores the values under the companion keys so they survive fragment recreation. Each key
         * must match the one parseIntent reads.
         */
        @JvmStatic
        fun newInstance(
            redPacketMoney: Float,
            balance: Float,
            payMoney: Float,
            bindStatus: Boolean
        ): RedPacketPayDialogFragment {
            val fragment = RedPacketPayDialogFragment()
            val args =
                Bundle().apply {
                    putFloat(REDPACKET_MONEY, redPacketMoney)
                    putFloat(BALANCE, balance)
                    putFloat(PAYMONEY, payMoney)
                    putBoolean(BINDSTATUS, bindStatus)
                }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var contentView: View
    private var redPacketMoney = 0f
    /**
     * Amount charged when paying by WX. It can differ from redPacketMoney, and the difference is
     * shown in the WX row's subtitle.
     */
    private var wxPayMoney = 0f
    private var balance = 0f
    private var bindStatus = false
    /**
     * Only a placeholder, because initData always overwrites it from the balance check.
     */
    private var redPacketPayTypeEnum: RedPacketPayTypeEnum = RedPacketPayTypeEnum.LINGXI
    /**
     * Always renders two decimals, e.g. 5f becomes "5.00" and 0.5f becomes "0.50".
     */
    private var decimalFormat: DecimalFormat = DecimalFormat("0.00")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With both cancel flags off, neither the back key nor an outside tap closes the dialog.
        // Only the close icon or the submit button dismiss it.
        val dialog = Dialog(requireActivity(), com.ixtavan.ei.common.R.style.dialog_bottom_style)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val attributes = dialog.window?.attributes
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.decorView?.setBackgroundResource(com.ixtavan.ei.common.R.drawable.bottom_enter_dialog_bg_radius)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // -1 is the value of MATCH_PARENT, so the sheet spans the full screen width.
        attributes?.width = -1
        attributes?.dimAmount = 0.2f
        dialog.window?.attributes = attributes
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        // Lays the window out edge to edge, and the transparent navigation bar colour below lets
        // the rounded background show behind it.
        dialog?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.navigationBarColor = 0x00000000
        // Kept in contentView because initView and initData look up every child through it after
        // onViewCreated.
        contentView = LayoutInflater.from(activity).inflate(R.layout.message_redpacket_pay_type, null)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parseIntent()
        initView()
        initData()
    }

    private fun initView() {
        contentView.findViewById<ImageView>(R.id.item_close_icon)?.setOnClickListener { v ->
            dialog?.dismiss()
        }

        // Rapid repeat taps and offline state are rejected before anything is sent. If the
        // activity is not a BaseRedPacketActivity, no order is created, but the dialog is still
        // dismissed.
        contentView.findViewById<TextView>(R.id.redpacket_submit_button)?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            if (!NetworkUtil.isNetworkConnected(activity)) {
                ToastUtils.showToast(getString(com.ixtavan.ei.message.R.string.common_connect_fail))
                return@setOnClickListener
            }
            (activity as? BaseRedPacketActivity)?.createRedPacketOrder(
                redPacketPayTypeEnum,
                if (redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI) redPacketMoney else wxPayMoney
            )
            this@RedPacketPayDialogFragment.dismiss()
        }


    }

    private fun initData(){
        // A balance equal to the amount counts as enough. For example, balance 10 and amount 12
        // give false, so WX becomes the default and the total shows wxPayMoney.
        val canLingxiPay = balance >= redPacketMoney
        redPacketPayTypeEnum = if (canLingxiPay) RedPacketPayTypeEnum.LINGXI else RedPacketPayTypeEnum.WX

        contentView.findViewById<TextView>(R.id.item_total_money)?.let {
            it.text = decimalFormat.format(
                if (redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI) redPacketMoney else wxPayMoney
            )
        }

        contentView.findViewById<RedPacketPayTypeItemLayout>(R.id.redpacket_paytype_lingxi)?.let {
            // Both strings are formatted with the balance; only the wording changes with whether
            // the balance suffices.
            val resource = if (canLingxiPay) {
                it.context.getString(com.ixtavan.ei.message.R.string.message_redpacket_paytype_lingxi_desc_)
            } else {
                it.context.getString(com.ixtavan.ei.message.R.string.message_redpacket_paytype_lingxi_desc)
            }

            it.findViewById<TextView>(R.id.item_subtitle)?.let { subtitle ->
                subtitle.text = String.format(resource, decimalFormat.format(balance))
            }

            it.findViewById<AppCompatCheckBox>(R.id.item_check_box)?.apply {
                // When the balance suffices, LINGXI starts checked and therefore disabled, so a
                // checked box can't be unticked by tapping it. Only the other box's listener
                // unticks it.
                isEnabled = canLingxiPay && redPacketPayTypeEnum != RedPacketPayTypeEnum.LINGXI
                // The state is set before the listener is attached, so this initial value does not
                // fire it.
                isChecked = redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI
                // On check, this box disables itself, records LINGXI, unticks the WX box and shows
                // redPacketMoney as the total. Unticking WX fires the WX listener with false,
                // which re-enables that box when the balance suffices.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    isEnabled = !isChecked && canLingxiPay
                    if (isChecked) {
                        redPacketPayTypeEnum = RedPacketPayTypeEnum.LINGXI
                        contentView?.findViewById<RedPacketPayTypeItemLayout>(R.id.redpacket_paytype_wx)?.findViewById<AppCompatCheckBox>(R.id.item_check_box)?.isChecked = false
                        contentView?.findViewById<TextView>(R.id.item_total_money)?.text = decimalFormat.format(redPacketMoney)
                    }
                }

            }
            // Tapping anywhere on the row ticks the box, but only when it is unticked and enabled,
            // so the row can't bypass the lock.
            it.setOnClickListener {
                val itemCheckBox = it.findViewById<AppCompatCheckBox>(R.id.item_check_box)
                if (itemCheckBox?.isChecked == false && itemCheckBox.isEnabled == true) {
                    itemCheckBox.isChecked = true
                }
            }
            // Greys out the whole row when the balance is short.
            it.isEnabled = canLingxiPay
        }

        contentView.findViewById<RedPacketPayTypeItemLayout>(R.id.redpacket_paytype_wx)?.let {
            it.findViewById<TextView>(R.id.item_subtitle)?.let { subtitle ->
                val resource = it.context.getString(com.ixtavan.ei.message.R.string.message_redpacket_paytype_wx_desc)
                // Shows the WX amount and the surcharge over the red packet. For example, 10.6 and
                // 10 give "10.60" and "0.60". The text is parsed as HTML, so the string resource
                // may contain markup.
                subtitle.text = Html.fromHtml(
                    String.format(
                        resource,
                        decimalFormat.format(wxPayMoney),
                        decimalFormat.format(wxPayMoney - redPacketMoney)
                    )
                )
            }
            it.findViewById<AppCompatCheckBox>(R.id.item_check_box)?.apply {
                // When the balance is short, WX starts checked and both boxes are disabled, which
                // leaves WX as the only choice.
                isEnabled = canLingxiPay
                isChecked = redPacketPayTypeEnum == RedPacketPayTypeEnum.WX
                setOnCheckedChangeListener { buttonView, isChecked ->
                    isEnabled = !isChecked && canLingxiPay
                    if (isChecked) {
                        redPacketPayTypeEnum = RedPacketPayTypeEnum.WX
                        contentView?.findViewById<RedPacketPayTypeItemLayout>(R.id.redpacket_paytype_lingxi)?.findViewById<AppCompatCheckBox>(R.id.item_check_box)?.isChecked = false
                        contentView?.findViewById<TextView>(R.id.item_total_money)?.text =
                            decimalFormat.format(wxPayMoney)
                    }
                }

            }

            // Mirrors the LINGXI row: a tap ticks the box only when it is unticked and enabled.
            it.setOnClickListener {
                val itemCheckBox = it.findViewById<AppCompatCheckBox>(R.id.item_check_box)
                if (itemCheckBox?.isChecked == false && itemCheckBox.isEnabled == true) {
                    itemCheckBox.isChecked = true
                }
            }
        }

    }

    /**
     * requireArguments throws when there is no bundle, so the fragment must be created through
     * newInstance. A missing key falls back to 0 or false. This must run before initData, which
     * compares balance against redPacketMoney.
     */
    private fun parseIntent() {
        redPacketMoney = requireArguments().getFloat(REDPACKET_MONEY, 0f)
        balance = requireArguments().getFloat(BALANCE, 0f)
        wxPayMoney = requireArguments().getFloat(PAYMONEY, 0f)
        bindStatus = requireArguments().getBoolean(BINDSTATUS, false)
    }
}
