/*
 * Binds one team-search result row, showing avatar, display name, department, an owner or admin
 * badge and, inside SelectTeamMemberActivity, a selection checkbox. The role badge comes from the
 * matching entry in the shared dataSource list, and avatar and department come from the cached
 * user info. The name comes from the remark map, or else from an asynchronous team-member query.
 * Clicking a row toggles its selection, reports it through the adapter's add or remove callbacks,
 * updates that member's tag in dataSource and redraws the whole list. boundImCode lets late query
 * callbacks tell whether the holder has since been rebound to another member.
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
import com.netease.nim.uikit.business.team.activity.SelectTeamMemberActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

/**
 * @description:群搜索item
 */
class TeamSearchSelectViewHolder(
    private val context: Context,
    val view: View,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) : RecyclerView.ViewHolder(view) {
    private val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)
    private val groupShowNameTextView: TextView = view.findViewById(R.id.groupShowNameTextView)
    private val positionTextView: TextView = view.findViewById(R.id.positionTextView)
    private val signatureTextView: TextView = view.findViewById(R.id.signatureTextView)
    private val selectCheckBox: ImageView = view.findViewById<ImageView>(R.id.selectCheckBox)
    /**
     * Account currently shown by this holder; each query callback compares it with the account it
     * was started for and drops its result if the holder was rebound in between.
     */
    private var boundImCode: String? = null

    /**
     * Badge and checkbox views are always visible for this row type; refresh only changes their
     * content.
     */
    init {
        positionTextView.visibility = View.VISIBLE
        selectCheckBox.visibility = View.VISIBLE
    }

    fun refresh(bean: Employee) {
        boundImCode = bean.imCode
        // Badge is cleared first so a recycled holder whose account has no match in dataSource
        // does not keep the previous row's badge.
        positionTextView.text = null
        positionTextView.background = null
        // Linear scan; the first entry whose account equals imCode decides the badge, so "owner"
        // gives the owner badge, "admin" the admin badge, and any other desc no badge.
        for (item in dataSource) {
            if (bean.imCode == item.userInfo.account) {
                when (item.desc) {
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
                break
            }
        }

        // Clearing the old listener before the possible early return below keeps a recycled row
        // from acting on the previously bound bean.
        view.setOnClickListener(null)
        // With no cached user info the method stops here, leaving avatar, name, department and
        // checkbox as they were.
        val bean2 = NimUIKit.getUserInfoProvider().getUserInfo(bean.imCode) ?: return
        val cacheBean = bean2 as SessionListBean
        Glide.with(view).load(cacheBean.avatar).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView)

        // Remarks are looked up by displayNumber, not by imCode.
        val bean3: RemarkPersonBean? = AuthManager.getInstance().remarkHashMap[cacheBean.displayNumber]

        // Name order: a non-empty remark, otherwise a non-empty team nickname, otherwise name_bj.
        if (bean3 != null && !TextUtils.isEmpty(bean3.remarkName)) {
            groupShowNameTextView.text = bean3.remarkName
        } else {
            // The name is set only when the callback arrives; until then the row shows whatever
            // text it held before.
            NIMClient.getService(TeamService::class.java).queryTeamMember(teamId, bean.imCode)
                .setCallback(object : RequestCallback<TeamMember> {
                    override fun onSuccess(param: TeamMember?) {
                        if (boundImCode != bean.imCode) return
                        if (param?.teamNick != null && !TextUtils.isEmpty(param.teamNick)) {
                            groupShowNameTextView.text = param.teamNick
                        } else {
                            groupShowNameTextView.text = cacheBean.name_bj
                        }
                    }

                    // Failure and exception both fall back to name_bj after the same rebind check.
                    override fun onFailed(code: Int) {
                        Blog.d("群内搜索", "code:$code")
                        if (boundImCode != bean.imCode) return
                        groupShowNameTextView.text = cacheBean.name_bj
                    }

                    override fun onException(exception: Throwable?) {
                        Blog.d("群内搜索", "exception:${exception?.message}")
                        if (boundImCode != bean.imCode) return
                        groupShowNameTextView.text = cacheBean.name_bj
                    }
                })
        }

        signatureTextView.text = cacheBean.departmentPathName

        // Outside SelectTeamMemberActivity the row has no click listener (cleared above) and the
        // checkbox image is not set.
        if (context is SelectTeamMemberActivity) {
            // The current user's own row gets a grey box and stays unclickable.
            if (AuthManager.getInstance().currentUserInfo.imCode == bean.imCode) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_grey)
                view.setOnClickListener(null)
                return
            }
            // A null selection set is shown the same as "not selected".
            if (context.contactSelectedAdapter.selectedContactItems == null) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
            } else if (context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
            }

            // The toggle direction is decided from the activity's live selection set at click
            // time, not from the image shown.
            view.setOnClickListener {
                if (!context.contactSelectedAdapter.selectedContactItems.contains(
                        bean.imCode
                    )
                ) {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
                    adapter.addMemberCallback?.onAddMember(bean.imCode)
                    // Mirrors the selection into the matching dataSource entry's tag so later
                    // binds and the adapter see it.
                    for (item in dataSource) {
                        if (bean.imCode == item.userInfo.account) {
                            item.tag = TeamMemberItemTag.SELECTED
                            break
                        }
                    }
                } else {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
                    adapter.removeMemberCallback?.onRemoveMember(bean.imCode)
                    for (item in dataSource) {
                        if (bean.imCode == item.userInfo.account) {
                            item.tag = TeamMemberItemTag.NORMAL
                            break
                        }
                    }
                }

                // Redraws every row, which calls refresh again on each bound holder.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
