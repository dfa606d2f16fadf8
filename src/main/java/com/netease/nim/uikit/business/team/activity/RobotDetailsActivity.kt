/*
 * Shows one robot's name, description and avatar. onCreate reads the robot's code from the intent
 * and closes the screen if it is missing. It then observes the view model's robotInfo and requests
 * that robot's details.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModel
import kotlinx.android.synthetic.main.activity_robot_details.*

class RobotDetailsActivity : BaseMvvmActivity<TeamRobotViewModel>() {
    // The robot's code from the intent; if it is empty the activity finishes at once.
    lateinit var account: String

    companion object {
        private const val EXTRA_ROBOT_IM_CODE = "EXTRA_ROBOT_IM_CODE"

        @JvmStatic
        fun startActivity(context: Context, account: String) {
            val intent = Intent()
            intent.setClass(context, RobotDetailsActivity::class.java)
            intent.putExtra(EXTRA_ROBOT_IM_CODE, account)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", so the empty check closes the screen in both cases.
        account = intent.getStringExtra(EXTRA_ROBOT_IM_CODE) ?: ""
        if (account.isEmpty()) {
            finish()
            return
        }
        initData()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getTeamRobotModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_robot_details
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    private fun initData() {
        // Each emitted robot refreshes the name, the description and the avatar. The avatar is
        // loaded through Glide with the application context and shared request options.
        mViewModel.robotInfo.observe(this, Observer {
            tv_robot_name.text = it.name
            tv_robot_description.text = it.description
            Glide.with(AppConfig.application).load(it.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(avatarImageView)
        })
        // The details are requested after the observer is registered. The user-info call passes a
        // null callback, so its result is not handled here.
        mViewModel.getRobotInfo(account)
        NimUIKit.getUserInfoProvider().getUserInfoAsync(account, null)
    }
}
