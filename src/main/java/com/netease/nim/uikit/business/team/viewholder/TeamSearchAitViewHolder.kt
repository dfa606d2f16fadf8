/*
 * Binds one employee search result into a row of the @-mention member picker. A badge comes from
 * the first dataSource item whose account matches the imCode, skipping AIT_HEAD items, and a robot
 * memberType overrides it with BOT. Avatar and department come from the cached user info. The name
 * is a remark, or else the team nick loaded asynchronously and guarded by boundImCode against
 * recycled rows. Inside AitContactSelectorActivity, multi-mention mode toggles selection through
 * the adapter callbacks and dataSource tags, while single mode hands the clicked imCode to the
 * event listener.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

/**
 * Both nullable parameters change clicks: a null isMultiAitCallback acts as single-mention mode,
 * and a null listener makes single-mode clicks do nothing.
 */
class TeamSearchAitViewHolder(
    private val context: Context,
    val view: View,
    private val teamMemberHolderEventListener: TeamMemberHolderEventListener?,
    private val adapter: TeamSearchAdapter,
    private val isMultiAitCallback: TeamMemberListAdapter.isMultiAitCallback?,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) : RecyclerView.ViewHolder(view) {

    private val avatarImageView = view.findViewById<ImageView>(R.id.avatarImageView)
    private val groupShowNameTextView = view.findViewById<TextView>(R.id.groupShowNameTextView)
    private val positionTextView = view.findViewById<TextView>(R.id.positionTextView)
    private val signatureTextView = view.findViewById<TextView>(R.id.signatureTextView)

    private val selectCheckBox = view.findViewById<ImageView>(R.id.selectCheckBox)

    /**
     * Records the imCode of the latest bind so team-member callbacks from an earlier bind can tell
     * the row was recycled. For example, bound to A with a query pending, then rebound to B: A's
     * result is dropped.
     */
    private var boundImCode: String? = null

    init {
        positionTextView.visibility = View.VISIBLE
    }

    fun refresh(bean: Employee) {
        // Set before any query starts, so every callback compares against the newest bind.
        boundImCode = bean.imCode
        // 显示标志
        positionTextView?.text = null
        positionTextView?.background = null
        for (item in dataSource) {
            // Items tagged AIT_HEAD never supply a badge, even if their account matches.
            if (item.tag == TeamMemberItemTag.AIT_HEAD) {
                continue
            }
            if (bean.imCode == item.userInfo.account) {
                // The first matching member sets the badge. If nothing matches, no badge is shown.
                when {
                    "owner" == item.desc -> {
                        positionTextView?.text = "群主"
                        positionTextView?.setTextColor(Color.parseColor("#FF8933"))
                        positionTextView?.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
                    }
                    "admin" == item.desc -> {
                        positionTextView?.setTextColor(Color.parseColor("#F7B500"))
                        positionTextView?.text = "群管理员"
                        positionTextView?.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
                    }
                    else -> {
                        positionTextView?.text = null
                        positionTextView?.background = null
                    }
                }
                break
            }
        }

        // Runs after the loop, so a robot's BOT badge replaces any owner or admin badge.
        if(TextUtils.equals(bean.memberType, Employee.MemberType.Robot.type)){
            positionTextView?.setTextColor(Color.parseColor("#006EF7"))
            positionTextView?.text = "BOT"
            positionTextView?.setBackgroundResource(R.drawable.message_team_member_type_robot_bg)
        }

        // A non-null value of another type would throw ClassCastException here.
        val cacheBean =
            NimUIKit.getUserInfoProvider().getUserInfo(bean.imCode) as SessionListBean?
        if (cacheBean == null) {
            // Without cached info the row is blanked and made unclickable, but the badge set above
            // stays.
            Glide.with(view).clear(avatarImageView)
            groupShowNameTextView?.text = null
            signatureTextView?.text = null
            selectCheckBox?.visibility = View.GONE
            view.setOnClickListener(null)
            return
        }
        val requestManager = Glide.with(view)
        requestManager.load(cacheBean?.getAvatar())
            .apply(GlideUtils.getCommonRequestOptions())
            .into(avatarImageView)

        // Remarks are looked up by displayNumber, not imCode; a non-empty remark name wins and no
        // team query is made.
        val beanRemark = AuthManager.getInstance().getRemarkHashMap().get(cacheBean!!.displayNumber)
        if (beanRemark != null && !TextUtils.isEmpty(beanRemark!!.remarkName)) {
            groupShowNameTextView?.text = beanRemark!!.remarkName
        } else {
            // The query answers later, possibly after this holder has been rebound, so each
            // callback checks boundImCode first.
            NIMClient.getService(TeamService::class.java).queryTeamMember(teamId, bean.imCode)
                .setCallback(object : RequestCallback<TeamMember?> {
                    override fun onSuccess(param: TeamMember?) {
                        if (boundImCode != bean.imCode) return
                        if (param != null && !TextUtils.isEmpty(param!!.teamNick)) {
                            groupShowNameTextView?.text = param.teamNick
                        } else {
                            // Falls back to name_bj when the member is missing or has an empty
                            // team nick; the failure paths below do the same.
                            groupShowNameTextView?.text = cacheBean!!.name_bj
                        }
                    }

                    override fun onFailed(code: Int) {
                        Blog.d("群内搜索", "code:$code")
                        if (boundImCode != bean.imCode) return
                        groupShowNameTextView?.text = cacheBean!!.name_bj
                    }

                    override fun onException(exception: Throwable?) {
                        Blog.d("群内搜索", "exception:" + exception?.message)
                        if (boundImCode != bean.imCode) return
                        groupShowNameTextView?.text = cacheBean!!.name_bj
                    }
                })
        }



        // Set synchronously, whatever path the name takes.
        signatureTextView?.text = cacheBean!!.departmentPathName

        // Selection and clicks are wired only here; the smart cast lets
        // context.contactSelectedAdapter be read directly.
        if (context is AitContactSelectorActivity) {
            if (null != isMultiAitCallback && isMultiAitCallback!!.isMultiAit) {
                selectCheckBox?.visibility = View.VISIBLE
                val selectedAdapter = context.contactSelectedAdapter
                // A null selected list is shown as unselected.
                if (selectedAdapter.selectedContactItems == null){
                    selectCheckBox?.setImageResource(R.drawable.message_contact_check_box_normal)
                } else{
                    if (context.contactSelectedAdapter.selectedContactItems
                            .contains(bean.imCode)
                    ) {
                        selectCheckBox?.setImageResource(R.drawable.message_contact_check_box_selected)
                    } else {
                        selectCheckBox?.setImageResource(R.drawable.message_contact_check_box_normal)
                    }
                }
            } else {
                selectCheckBox?.visibility = View.GONE
            }

            // isMultiAit is read again at click time, so the mode at click decides the action, not
            // the mode at bind.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (null != isMultiAitCallback && isMultiAitCallback!!.isMultiAit) {
                        val selectedAdapter =
                            context.contactSelectedAdapter
                        // The toggle follows the selector's list; only the first dataSource item
                        // with the same account gets its tag updated.
                        if (selectedAdapter.selectedContactItems.contains(bean.imCode)) {
                            selectCheckBox?.setImageResource(R.drawable.message_contact_check_box_normal)
                            val callback = adapter.removeMemberCallback
                            callback?.onRemoveMember(bean.imCode)

                            for (item in dataSource) {
                                if (bean.imCode == item.userInfo.account) {
                                    item.tag = TeamMemberItemTag.NORMAL
                                    break
                                }
                            }

                        } else {
                            selectCheckBox?.setImageResource(R.drawable.message_contact_check_box_selected)
                            val callback = adapter.addMemberCallback
                            callback?.onAddMember(bean.imCode)

                            for (item in dataSource) {
                                if (bean.imCode == item.userInfo.account) {
                                    item.tag = TeamMemberItemTag.SELECTED
                                    break
                                }
                            }
                        }
                        // 重新刷新列表
                        adapter.notifyDataSetChanged()
                    } else {
                        // In single-mention mode the imCode goes to the listener, or nowhere if it
                        // is null.
                        teamMemberHolderEventListener?.onHolderViewClick(bean.imCode)
                    }
                }
            })
        }
    }
}
