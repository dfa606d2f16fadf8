/*
 * Binds one team-member search result to a row on a member-removal screen and adds a selection
 * toggle. Badge, avatar, display name and department are resolved as in the plain search row, with
 * the same boundImCode guard on the async teamNick query. When the context is
 * AdvancedTeamRemoveMemberActivity, the check image is drawn from the activity's
 * contactSelectedAdapter.selectedContactItems. A click reports the member through the adapter's
 * add or remove callback, tags the matching dataSource entry SELECTED or NORMAL, and calls
 * notifyDataSetChanged so every row redraws. Selection state is therefore shared among the
 * activity's list, the dataSource tags and the adapter callbacks.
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
import com.ixtavan.ei.common.user.RemarkPersonBean
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.activity.AdvancedTeamRemoveMemberActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

/**
 * context is used only through the type check on AdvancedTeamRemoveMemberActivity.
 */
class TeamSearchRemoveViewHolder(
    private val context: Context,
    val view: View,
    val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>,
    val teamId: String
) :
    RecyclerView.ViewHolder(view) {

    private val avatarImageView = view.findViewById<ImageView>(R.id.avatarImageView)
    private val groupShowNameTextView = view.findViewById<TextView>(R.id.groupShowNameTextView)
    private val positionTextView = view.findViewById<TextView>(R.id.positionTextView).apply {
        visibility = View.VISIBLE
    }
    /**
     * An ImageView serves as the checkbox; its state is shown only by swapping between the normal
     * and selected drawables.
     */
    private val selectCheckBox = view.findViewById<ImageView>(R.id.selectCheckBox).apply {
        visibility = View.VISIBLE
    }
    private val signatureTextView = view.findViewById<TextView>(R.id.signatureTextView)
    /**
     * Holds the imCode of the latest refresh, so late queryTeamMember replies for a recycled row
     * are dropped.
     */
    private var boundImCode: String? = null

    fun refresh(bean: Employee) {
        boundImCode = bean.imCode
        // Cleared before the scan so a recycled row shows no badge unless a matching dataSource
        // entry assigns one.
        positionTextView.text = null
        positionTextView.background = null
        // The first dataSource entry whose account equals imCode decides the badge.
        for (item in dataSource) {
            if (bean.imCode == item.userInfo.account) {
                item.desc.apply {
                    when (this) {
                        "owner" -> {
                            positionTextView.text = "群主"
                            positionTextView.setTextColor(Color.parseColor("#FF8933"))
                            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
                        }

                        "admin" -> {
                            positionTextView.setTextColor(Color.parseColor("#F7B500"))
                            positionTextView.text = "群管理员"
                            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
                        }

                        else -> {
                            positionTextView.text = null
                            positionTextView.background = null
                        }
                    }

                }
                break
            }
        }

        // Checked after the role scan, so BOT overrides an owner or admin badge.
        if (TextUtils.equals(bean.memberType, Employee.MemberType.Robot.type)) {
            positionTextView.setTextColor(Color.parseColor("#006EF7"))
            positionTextView.text = "BOT"
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg)
        }

        // Cleared before any early return, so a row without user info, or outside the removal
        // activity, keeps no click handler from an earlier bind.
        view.setOnClickListener(null)
        // When the provider returns null, the row is left unclickable and the checkbox image is
        // not updated for this member.
        val myInfo = NimUIKit.getUserInfoProvider().getUserInfo(bean.imCode) ?: return
        val cacheBean = myInfo as SessionListBean
        Glide.with(view).load(cacheBean.avatar).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView)

        val hashMap = AuthManager.getInstance().getRemarkHashMap()
        // The remark lookup is keyed by displayNumber; an empty remarkName counts as no remark.
        var bean2: RemarkPersonBean? = hashMap[cacheBean.displayNumber]
        if (bean2 == null || TextUtils.isEmpty(bean2.remarkName)) {
            // Asynchronous; the name falls back to name_bj when the member or its teamNick is
            // missing, or when the request fails.
            NIMClient.getService(TeamService::class.java).queryTeamMember(teamId, bean.imCode).setCallback(object : RequestCallback<TeamMember> {
                override fun onSuccess(member: TeamMember?) {
                    // Drops replies meant for an earlier bind of this recycled holder.
                    if (boundImCode != bean.imCode) return
                    //读取不到值，有闪退风险
                    if (member == null || TextUtils.isEmpty(member.teamNick)) {
                        groupShowNameTextView.text = cacheBean.name_bj
                    } else {
                        groupShowNameTextView.text = member.teamNick
                    }
                }

                override fun onFailed(i: Int) {
                    Blog.d("群内搜索", "code:$i")
                    if (boundImCode != bean.imCode) return
                    groupShowNameTextView.text = cacheBean.name_bj
                }

                override fun onException(throwable: Throwable?) {
                    Blog.d("群内搜索", "exception:${throwable?.message}")
                    if (boundImCode != bean.imCode) return
                    groupShowNameTextView.text = cacheBean.name_bj

                }
            })
        } else {
            groupShowNameTextView.text = bean2.remarkName
        }
        signatureTextView.text = cacheBean.departmentPathName
        // The smart cast gives access to contactSelectedAdapter; in any other context no check
        // state is drawn and the row has no click handler.
        if (context is AdvancedTeamRemoveMemberActivity) {
            // A null selection list is drawn as unselected.
            if (context.contactSelectedAdapter.selectedContactItems == null) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
            } else if (context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
            }
            view.setOnClickListener {
                // Membership is read when the click happens, not at bind time. For example, with
                // imCode "a" not in the list, the click shows the selected image, calls
                // onAddMember("a") and tags a's entry SELECTED.
                if (!context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
                    // The callbacks are nullable; when one is unset, only the image and the
                    // dataSource tag change.
                    adapter.addMemberCallback?.onAddMember(bean.imCode)
                    // The tag is written on the first matching entry only, the same match rule
                    // used for the badge.
                    for (item in dataSource) {
                        if (bean.imCode == item.userInfo.account) {
                            item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED)
                            break
                        }
                    }

                } else {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
                    adapter.removeMemberCallback?.onRemoveMember(bean.imCode)
                    for (item in dataSource) {
                        if (bean.imCode == item.userInfo.account) {
                            item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL)
                            break
                        }
                    }
                }
                // Rebinding every row makes each checkbox redraw from selectedContactItems as the
                // adapter's callbacks have left it.
                adapter.notifyDataSetChanged()
            }

        }

    }
}
