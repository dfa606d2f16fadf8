/*
 * Lets the user pick a member of one team to receive a team transfer. start passes the team id as
 * an intent extra. onCreate reads it, builds the member panel, then fetches the member list
 * through NimUIKit, feeds it to the panel and shows the count in the title. Clicking a row opens a
 * confirmation dialog, and confirming calls the view model's transferTeamAdmin. The panel lives
 * from intent parsing until onDestroy.
 */
package com.ixtavan.ei.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.showToast
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMemberListPanel
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.team.model.TeamMember

class TransferTeamActivity : BaseMvvmActivity<TransferTeamViewModel>(), TeamMemberDelegate,
        TeamMemberListAdapter.RemoveMemberCallback, TeamMemberHolderEventListener {

    private lateinit var teamId: String
    /**
     * Created only when the intent carries a non-empty team id, and null otherwise.
     */
    private var advancedTeamMemberListPanel: AdvancedTeamMemberListPanel? = null
    /**
     * Assigned in getMiddleView. The fetch callback writes the member count here, so the title bar
     * must be built before that result arrives or the lateinit read throws.
     */
    private lateinit var middleText: TextView

    companion object {
        /**
         * Intent key under which start stores the team id and getIntentData reads it back.
         */
        const val EXTRA_DATA = "EXTRA_DATA"
        fun start(context: Context, teamId: String) {
            val intent = Intent().apply {
                setClass(context, TransferTeamActivity::class.java)
                putExtra(EXTRA_DATA, teamId)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer_team
    }

    override fun getLeftView(context: Context): View {
        val textView = TextView(this)
        textView.text = "取消"
        textView.setTextColor(Color.parseColor("#6D6E7B"))
        textView.setOnClickListener {
            // Lets the panel run its own back handling before the screen closes.
            advancedTeamMemberListPanel!!.onBackPressed()
            finish()
        }
        return textView
    }

    /**
     * Asks the panel to lay members out as a list.
     */
    override fun getListViewType(): TeamMemberDelegate.TYPE {
        return TeamMemberDelegate.TYPE.LIST
    }

    /**
     * Required by the panel interfaces. Removal, permission results and avatar taps are ignored
     * here, so only row clicks act.
     */
    override fun onRemoveMember(account: String) {
        return
    }

    override fun notifySelfPermissionResult(canInvite: Boolean, canRemove: Boolean) {
        return
    }

    override fun onHeadImageViewClick(account: String) {
        return
    }

    override fun getMiddleView(context: Context): View {
        middleText = TitleBarHelper.createMiddleView("群成员", this)
        return middleText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        // getIntentData finishes the activity and leaves teamId unset when the extra is missing or
        // empty. Returning here skips the fetch, which would throw on the unset lateinit.
        if (!::teamId.isInitialized) {
            return
        }
        requestData()
    }

    /**
     * ***************************** 入口参数 **************************
     */
    private fun getIntentData() {
        val teamId: String? = intent.getStringExtra(EXTRA_DATA)
        if (teamId.isNullOrEmpty()) {
            showToast("参数错误")
            finish()
            return
        }
        this.teamId = teamId
        // The activity is passed in several listener positions, so the panel's callbacks,
        // including onHolderViewClick, come back to this class.
        this.advancedTeamMemberListPanel = AdvancedTeamMemberListPanel(this, teamId, this, this, null, this, null)
    }

    /**
     * ***************** 拉取群成员信息 *********************
     */
    private fun requestData() {
        NimUIKit.getTeamProvider().fetchTeamMemberList(this.teamId, object : SimpleCallback<List<TeamMember?>?> {
            override fun onResult(success: Boolean, result: List<TeamMember?>?, code: Int) {
                // The result can arrive after the screen is destroyed, and then no views are
                // touched.
                if (isDestroyedCompatible()) {
                    return;
                }
                // A failed, null or empty result leaves the title and list unchanged. For example,
                // 5 members give the title 群成员(5).
                if (success && result != null && result.isNotEmpty()) {
                    middleText.text = String.format("群成员(%s)", result.size)
                    advancedTeamMemberListPanel!!.updateTeamMember(result)
                }
            }
        })
    }

    override fun onDestroy() {
        // Null-safe because the panel does not exist when the intent had no team id. It is
        // released before the base class tears down.
        advancedTeamMemberListPanel?.onDestroy()
        super.onDestroy()
    }

    /**
     * ********************** 群管理面板回调 *********************
     */
    override fun onHolderViewClick(account: String) {
        val name: String = UserInfoHelper.getUserName(account)
        // A row for the signed-in user's imCode opens no dialog.
        if (account != AuthManager.getInstance().currentUserInfo.imCode) { //不能转让给自己
            val message: String = getString(R.string.message_team_transfer_team_to_person)
            // The resource is a format string whose placeholder receives the member's display
            // name.
            val transferMsg = String.format(message, name)
            DialogUtils.showSubmitDialog(this, getString(R.string.message_team_transfer_team), transferMsg, getString(R.string.message_ok), getString(R.string.message_cancel),
                    View.OnClickListener {
                        // Connectivity is checked when the user confirms, not when the dialog
                        // opens. If offline, a toast is shown and no request is made.
                        if (NetworkUtil.isNetworkConnected(this)) {
                            mViewModel.transferTeamAdmin(teamId, account, this)
                        } else {
                            ToastUtils.showToast(getString(R.string.common_connect_fail))
                        }
                    }, null);
        }
    }
}
