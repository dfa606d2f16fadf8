/*
 * Shows the profile of a service-number or system-number P2P session and lets the user toggle
 * pin-to-top, do-not-disturb and message-box membership for it. onCreate binds the switches, reads
 * the session id from the launching intent and looks the session up through NimUIKit's user-info
 * provider. It then fills in the name, avatar, description and title, and only after that attaches
 * one shared listener to all three switches. Each switch change goes to SessionConfigHelper or
 * SessionGroupHelper, and the do-not-disturb and message-box switches pull each other along.
 */
package com.ixtavan.ei.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.view.SwitchButton
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.utils.SessionConfigHelper
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class ServiceNumberProfileActivity : BaseActivity() {
    companion object {
        const val SERVICE_ID = "SERVICE_ID"
        /**
         * Callers open the screen through this helper so the id always travels under SERVICE_ID.
         */
        fun start(activity: Activity, serviceNumberId: String) {
            val intent = Intent().also {
                it.setClass(activity, ServiceNumberProfileActivity::class.java)
                it.putExtra(SERVICE_ID, serviceNumberId)
            }
            activity.startActivity(intent)
        }
    }

    private lateinit var backImageView: ImageView
    private lateinit var middleTitleView: TextView
    private lateinit var sbTopChat: SwitchButton
    private lateinit var sbDoNotDisturb: SwitchButton
    private lateinit var sbAddIntoBox: SwitchButton

    private lateinit var serviceId: String
    private var session: SessionListBean? = null

    override fun getLayout(): Int {
        return R.layout.activity_service_number
    }

    override fun getLeftView(context: Context): View {
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        return backImageView
    }

    override fun getMiddleView(context: Context): View {
        // setTitle writes into this view, so it must exist before initData runs or the lateinit
        // access throws.
        middleTitleView = TextView(context)
        TextViewCompat.setTextAppearance(middleTitleView, com.ixtavan.ei.library.R.style.TitleText)
        return middleTitleView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters because the switches must be bound and serviceId read before initData
        // uses them. Listeners are attached last, so the initial isChecked assignments never reach
        // the listener that calls the server helpers.
        findView()
        getIntentData()
        initData()
        initListener()
    }

    private fun findView() {
        sbTopChat = findViewById(R.id.message_user_profile_switch_top_chat)
        sbDoNotDisturb = findViewById(R.id.message_user_profile_switch_message_do_not_disturb)
        sbAddIntoBox = findViewById(R.id.message_user_profile_switch_add_into_message_box)
    }

    private fun getIntentData() {
        val intent = intent
        serviceId = intent?.getStringExtra(SERVICE_ID) ?: ""
        // If the provider returns anything other than a SessionListBean, session stays null and
        // initData sets the name, avatar and description to null.
        session = NimUIKit.getUserInfoProvider().getUserInfo(serviceId) as? SessionListBean
    }

    private fun initData() {
        // Switch states come from the local session config and drawer-group state, not from the
        // session bean.
        sbTopChat.isChecked = SessionConfigHelper.isTop(serviceId, SessionTypeEnum.P2P)
        sbDoNotDisturb.isChecked = SessionConfigHelper.isDoNotDisturb(serviceId, SessionTypeEnum.P2P)
        sbAddIntoBox.isChecked = SessionGroupHelper.isDrawerGroupSession(serviceId)
        findViewById<TextView>(R.id.serviceNumberName).text = session?.name
        Glide.with(this).load(session?.avatar).apply(GlideUtils.getCommonRequestOptions()).into(findViewById<RoundedImageView>(R.id.serviceNumberIcon))
        setTitle()
        findViewById<TextView>(R.id.serviceNumberIntroduction).text = session?.description
        // For system numbers the whole introduction row is hidden.
        if (session?.isSystemNum == true) findViewById<LinearLayout>(R.id.ll_introduction).visibility = View.GONE
    }

    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (!NetUtil.isConnected()) {
            // Without a connection the toggle is undone and nothing is sent, so the switch keeps
            // its previous state.
            buttonView.isChecked = !isChecked
            ToastUtils.showToast(getString(R.string.common_connect_fail))
            return@OnCheckedChangeListener
        }
        // Sessions in the message box are always muted, so the two switches are kept in step
        when (buttonView.id) {
            // The current checked state is sent, which here equals isChecked.
            R.id.message_user_profile_switch_top_chat -> SessionConfigHelper.doSessionTopServer(serviceId, SessionTypeEnum.P2P, sbTopChat.isChecked)
            R.id.message_user_profile_switch_message_do_not_disturb -> {
                SessionConfigHelper.doSessionNotDisturbServer(serviceId, SessionTypeEnum.P2P, sbDoNotDisturb.isChecked)
                // For example, if the box is on and do-not-disturb is switched off, the box switch
                // animates to off.
                if (!isChecked && sbAddIntoBox.isChecked) sbAddIntoBox.setCheckedAndStartAnimate(false)
            }
            R.id.message_user_profile_switch_add_into_message_box -> {
                SessionGroupHelper.operateSessionInDrawer(serviceId, SessionTypeEnum.P2P, buttonView as SwitchButton, mDisposable)
                // For example, if the box is switched on while do-not-disturb is off, both
                // switches end up on.
                if (isChecked && !sbDoNotDisturb.isChecked) sbDoNotDisturb.setCheckedAndStartAnimate(true)
            }
        }
    }

    private fun initListener() {
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener)
        sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener)
        sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener)
        // Audio/video assistant sessions keep only the pin-to-top switch, because the message-box
        // and do-not-disturb rows are hidden.
        if (MessageHelper.isAudioVideoAssistantSession(serviceId)) {
            findViewById<LinearLayout>(R.id.message_user_profile_switch).also {
                it.findViewById<RelativeLayout>(R.id.rl_drawer).visibility = View.GONE
                it.findViewById<RelativeLayout>(R.id.rl_notDisturb).visibility = View.GONE
            }
        }
    }

    private fun setTitle() {
        // The session is looked up again instead of reusing the session field. The service-number
        // check wins if both flags are set, and if neither is set the title stays empty.
        NimUIKit.getUserInfoProvider().getUserInfo(serviceId)?.let {
            (it as? SessionListBean)?.apply {
                if (isServiceNum) {
                    middleTitleView.text = "服务号详情"
                } else if (isSystemNum) {
                    middleTitleView.text = "系统号详情"
                }
            }
        }

    }
}
