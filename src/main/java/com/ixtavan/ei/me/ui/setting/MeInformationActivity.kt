/*
 * Two independent requests fill the screen and may finish in either order. One fills the
 * information rows; the other sets the show-mobile switch. Each flip of the switch is sent to the
 * server, and a failed send puts the switch back without sending again.
 */
package com.ixtavan.ei.me.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.data.vo.MyselfEmployeeInfo
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberRequest
import com.ixtavan.ei.me.ui.widget.MeInfoDividedItemView
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.ProfileViewModel

/**
 * 我的信息: the user's own record (getMyselfEmployeeInfo) and whether colleagues may see the mobile
 * number (getIsShowPhoneNumber / setIsShowPhoneNumber).
 */
@Route(path = "/me/personal/information")
class MeInformationActivity : BaseMvvmActivity<ProfileViewModel>() {

    override fun getLayout(): Int = R.layout.me_activity_information

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getProfileViewModelFactory()

    override fun getTitle(context: Context): String = getString(R.string.me_my_info)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    /**
     * The getter finds the view again on each use instead of caching it.
     */
    private val showPhone: CompoundButton get() = findViewById(R.id.infoShowMobile)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.getMyselfEmployeeInfo().ioToMain()
            .subscribe({ show(it) }, { it.printStackTrace() })
            .addTo(mDisposable)
        mViewModel.getIsShowPhoneNumber().ioToMain()
            .subscribe({
                showPhone.isChecked = it.showMobile
                // The listener is attached only after the server's value is set, so that first
                // isChecked does not send a save.
                showPhone.setOnCheckedChangeListener { _, checked -> setShowPhone(checked) }
            }, { it.printStackTrace() })
            .addTo(mDisposable)
    }

    private fun show(info: MyselfEmployeeInfo) {
        value(R.id.infoDisplayNumber, info.displayNumber)
        value(R.id.infoDepartment, info.departmentPathName)
        value(R.id.infoPosition, info.position)
        value(R.id.infoLeader, info.leaderName)
        value(R.id.infoEmail, info.email)
        value(R.id.infoMobile, info.mobile)
    }

    /**
     * Each row is a MeInfoDividedItemView, and the text goes into its item_right_value TextView.
     */
    private fun value(id: Int, text: String) {
        findViewById<MeInfoDividedItemView>(id).findViewById<TextView>(R.id.item_right_value).text = text
    }

    /**
     * Success needs no action. On failure the listener is detached while the switch is reverted,
     * so the revert does not send a request. Example: the user turns it on, the call fails, and
     * the switch returns to off with one request made.
     */
    private fun setShowPhone(show: Boolean) {
        mViewModel.setIsShowPhoneNumber(SetShowPhoneNumberRequest(show)).ioToMain()
            .subscribe({}, {
                it.printStackTrace()
                showPhone.setOnCheckedChangeListener(null)
                showPhone.isChecked = !show
                showPhone.setOnCheckedChangeListener { _, checked -> setShowPhone(checked) }
            })
            .addTo(mDisposable)
    }
}
