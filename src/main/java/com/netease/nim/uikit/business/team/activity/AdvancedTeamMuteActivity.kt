/*
 * Shows and toggles the all-members mute setting of one advanced team, whose id arrives as an
 * intent extra. onCreate reads that id and checks the team exists in the local team provider. It
 * then sets the selected icons from the team's isAllMute flag, wires the two option rows, builds
 * the list of members who may still speak, and registers a team-change observer. Tapping an option
 * asks for confirmation and then sends the TeamService mute request, and only a success code
 * redraws the screen. The observer rebuilds the list when this team updates and closes the screen
 * when it is removed.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.business.team.adapter.CanSpeakListAdapter
import com.netease.nim.uikit.business.team.adapter.CanSpeakListData
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.Team

/**
 * 高级群全员禁言
 */
class AdvancedTeamMuteActivity : BaseActivity() {
    //不能说话的列表
    private lateinit var mAdapter: CanSpeakListAdapter

    //当前群组的id
    private lateinit var teamId: String

    //当前的群信息
    private var team: Team? = null

    override fun getLayout(): Int {
        return R.layout.activity_advanced_team_mute
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(this)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.message_team_mute), context)
    }//观察是否移除或者更新群，来作相应的改变

    /**
     * Kept in a field so the same instance is passed when registering and unregistering.
     */
    private val teamDataObserver =
        object : TeamDataChangedObserver {
            override fun onRemoveTeam(team: Team) {
                if (team.id == teamId) finish()
            }

            // Recomputes dataSource for every entry whose id matches this screen's team and hands
            // it to the adapter.
            override fun onUpdateTeams(teams: List<Team>) {
                for (team in teams) {
                    if (team.id == teamId) {
                        mAdapter.setNewData(dataSource)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getTeamInfo also assigns the lateinit teamId, so it must run before anything else reads
        // teamId. On failure the method returns before listeners, adapter or observer are set up.
        if (!getTeamInfo()) {
            ToastUtils.showToast(getString(R.string.message_obtain_team_failed))
            finish()
            return
        } else {
            // refreshIconAndList only touches views, not mAdapter, so it can run before initView.
            queryTeam(teamId)?.let {
                refreshIconAndList(it.isAllMute)
            }
        }

        setListener()
        initView()
        // Registered last, because the observer's update callback uses mAdapter, which initView
        // has just created.
        registerObservers(true)
    }

    private fun setListener() {
        // The close row only acts while the team is all-muted, read fresh from the provider at
        // click time, and any other tap is ignored. The request is sent only from the dialog's
        // confirm action.
        findViewById<TextView>(R.id.tv_team_mute_close).setOnClickListener {
            queryTeam(teamId)?.let { team ->
                if (team.isAllMute) {
                    val message = getString(R.string.message_are_you_sure_close_mute)
                    val sure = getString(R.string.sure)
                    val cancel = getString(R.string.cancel)
                    DialogUtils.showSubmitDialog(this, null, message, sure, cancel, {
                        closeMute()
                    }, null)
                }
            }
        }
        // Mirrors the close row: this one acts only while the team is not all-muted.
        findViewById<TextView>(R.id.tv_team_mute_open).setOnClickListener {
            queryTeam(teamId)?.let { team ->
                if (!team.isAllMute) {
                    val message = getString(R.string.message_are_you_sure_open_mute)
                    val sure = getString(R.string.sure)
                    val cancel = getString(R.string.cancel)
                    DialogUtils.showSubmitDialog(this, null, message, sure, cancel, {
                        openMute()
                    }, null)
                }
            }
        }
    }

    private fun initView() {
        // dataSource is computed once here, and the adapter is given the same RecyclerView it is
        // then attached to.
        val data = dataSource
        mAdapter = CanSpeakListAdapter(
            findViewById<RecyclerView>(R.id.rv_can_speak_list),
            R.layout.message_team_choose_contact_item,
            data
        )
        findViewById<RecyclerView>(R.id.rv_can_speak_list).adapter = mAdapter
    }

    /**
     * 获取那些可以讲话的成员数据源
     */
    private val dataSource: List<CanSpeakListData> get() {
        // Computed anew on every read, since this is a getter with no backing field. Only managers
        // and the owner are kept, and members whose user info lookup returns null are skipped. The
        // owner is inserted at index 0 and managers are appended in provider order; for example,
        // members [Manager A, Normal B, Owner C, Manager D] give [C, A, D].
        val data = mutableListOf<CanSpeakListData>()
        //群成员中只保留管理员和群主
        val teamMembers = NimUIKit.getTeamProvider().getTeamMemberList(teamId)
        for (member in teamMembers) {
            if (!(TeamMemberType.Manager == member.type || TeamMemberType.Owner == member.type)) {
                continue
            }
            val sessionBean =
                NimUIKit.getUserInfoProvider().getUserInfo(member.account) as SessionListBean?
            if (sessionBean != null) {
                val nickName = TeamHelper.getDisplayNameWithoutMe(teamId, member.account)
                if (TeamMemberType.Owner == member.type) {
                    data.add(
                        0,
                        CanSpeakListData(
                            member.account,
                            nickName,
                            sessionBean.avatar,
                            sessionBean.departmentPathName,
                            member.type
                        )
                    )
                } else {
                    data.add(
                        CanSpeakListData(
                            member.account, nickName, sessionBean.avatar,
                            sessionBean.departmentPathName, member.type
                        )
                    )
                }
            }
        }
        return data
    }

    /**
     * 根据全员禁言状态刷新选中图标和可发言列表
     *
     * @param isOpen 是否已开启全员禁言
     */
    private fun refreshIconAndList(isOpen: Boolean) {
        // true means mute is on, so the open icon is selected and the speaker tip and list are
        // shown. false selects the close icon and hides both with GONE, so they take no space.
        if (isOpen) {
            findViewById<ImageView>(R.id.icon_close_mute)
                .setImageResource(R.drawable.message_contact_check_box_normal)
            findViewById<ImageView>(R.id.icon_open_mute)
                .setImageResource(R.drawable.message_icon_selected)
            findViewById<TextView>(R.id.tv_can_speak_tip).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_can_speak_list).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.icon_close_mute)
                .setImageResource(R.drawable.message_icon_selected)
            findViewById<ImageView>(R.id.icon_open_mute)
                .setImageResource(R.drawable.message_contact_check_box_normal)
            findViewById<TextView>(R.id.tv_can_speak_tip).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_can_speak_list).visibility = View.GONE
        }
    }

    private fun getTeamInfo(): Boolean {
        // A missing extra becomes an empty string, which fails the isNotEmpty check, so onCreate
        // shows the error toast and finishes.
        teamId = intent.getStringExtra(EXTRA_TEAM_ID) ?: ""
        team = queryTeam(teamId)
        return teamId.isNotEmpty() && team != null
    }

    private fun queryTeam(teamId: String): Team? {
        return NimUIKit.getTeamProvider().getTeamById(teamId)
    }

    /**
     * 观察者注册
     *
     * @param register true 注册，false 注销
     */
    private fun registerObservers(register: Boolean) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register)
    }

    /**
     * 关闭全员禁言
     */
    fun closeMute() {
        // The request is asynchronous, and the icons and list change only when the callback gets a
        // success code. Other codes show a toast. Codes outside the two handled cases are also
        // logged with the exception message, which prints as null when there is no exception.
        val teamService = NIMClient.getService(TeamService::class.java)
        teamService.muteAllTeamMember(teamId, false)
            .setCallback(object : RequestCallbackWrapper<Void?>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    when (code) {
                        // 操作成功
                        ResponseCode.RES_SUCCESS.toInt() -> {
                            refreshIconAndList(false)
                        }
                        // 没有操作权限
                        802 -> {
                            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission)
                        }
                        else -> {
                            ToastUtils.showFailImageToast(getString(R.string.message_operate_failed))
                            Blog.e(
                                TAG,
                                "muteAllTeamMember true failed=$code throwable:" + exception?.message
                            )
                        }
                    }
                }
            })
    }

    /**
     * 开启全员禁言
     */
    fun openMute() {
        // Same flow as closeMute with the flag set to true, so a success switches the screen to
        // the muted state.
        val teamService = NIMClient.getService(TeamService::class.java)
        teamService.muteAllTeamMember(teamId, true)
            .setCallback(object : RequestCallbackWrapper<Void?>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    when (code) {
                        // 操作成功
                        ResponseCode.RES_SUCCESS.toInt() -> {
                            refreshIconAndList(true)
                        }
                        // 没有操作权限
                        802 -> {
                            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission)
                        }
                        else -> {
                            ToastUtils.showFailImageToast(getString(R.string.message_operate_failed))
                            Blog.e(
                                TAG,
                                "muteAllTeamMember true failed=$code throwable:" + exception?.message
                            )
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same observer instance that onCreate registered.
        registerObservers(false)
    }

    companion object {
        private const val TAG = "AdvancedTeamMuteActivity"
        private const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"

        /**
         * 打开群组全员禁言模块
         *
         * @param context
         * @param teamID  群组id
         */
        @JvmStatic
        fun startActivity(context: Context, teamID: String) {
            // Builds an explicit intent carrying the team id under EXTRA_TEAM_ID, the key that
            // getTeamInfo reads back.
            val intent = Intent()
            intent.setClass(context, AdvancedTeamMuteActivity::class.java)
            intent.putExtra(EXTRA_TEAM_ID, teamID)
            context.startActivity(intent)
        }
    }
}
