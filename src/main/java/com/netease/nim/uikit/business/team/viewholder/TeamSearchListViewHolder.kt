/*
 * Binds one team-member search result to a row: a role badge, the avatar, a display name, the
 * department path and a click action. The badge comes from the matching entry in dataSource, and a
 * robot member type always replaces it. Avatar, department and the display-name fallback come from
 * the user info provider's SessionListBean. The display name is resolved in order: the remark name
 * in AuthManager's map, then the member's teamNick fetched asynchronously from TeamService, then
 * name_bj. boundImCode lets late callbacks for a recycled row be ignored.
 */
package com.netease.nim.uikit.business.team.viewholder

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
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

class TeamSearchListViewHolder(
    val view: View,
    private val teamMemberHolderEventListener: TeamMemberHolderEventListener?,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>,
    val teamId: String
) : RecyclerView.ViewHolder(view) {

    /**
     * View lookups run once per holder; every bind reuses them.
     */
    private val avatarImageView = view.findViewById<ImageView>(R.id.avatarImageView)
    private val groupShowNameTextView = view.findViewById<TextView>(R.id.groupShowNameTextView)
    /**
     * The badge stays visible for the holder's lifetime, so an empty badge is shown by clearing
     * its text and background, not by hiding it.
     */
    private val positionTextView = view.findViewById<TextView>(R.id.positionTextView).apply {
        visibility = View.VISIBLE
    }
    private val signatureTextView = view.findViewById<TextView>(R.id.signatureTextView)
    /**
     * Holds the imCode of the latest refresh, so queryTeamMember callbacks can tell whether the
     * row still shows the member they were started for.
     */
    private var boundImCode: String? = null

    fun refresh(bean: Employee) {
        boundImCode = bean.imCode
        // Reset first because rows are recycled; if no dataSource entry matches the account, the
        // badge stays empty.
        positionTextView.text = null
        positionTextView.background = null
        // Linear scan by account; the first match decides the badge and ends the loop.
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

        // Runs after the scan, so a robot always shows BOT; for example, a robot whose desc is
        // "admin" ends up with the BOT text and background.
        if (TextUtils.equals(bean.memberType, Employee.MemberType.Robot.type)) {
            positionTextView.setTextColor(Color.parseColor("#006EF7"))
            positionTextView.text = "BOT"
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg)
        }

        // Without cached user info, refresh clears avatar, display name and department path, sets
        // the click listener for this bind and stops here, though the role label above already is set.
        val myInfo = NimUIKit.getUserInfoProvider().getUserInfo(bean.imCode) ?: run {
            Glide.with(view).clear(avatarImageView)
            groupShowNameTextView.text = null
            signatureTextView.text = null
            view.setOnClickListener {
                teamMemberHolderEventListener?.onHolderViewClick(bean.imCode)
            }
            return
        }
        val cacheBean = myInfo as SessionListBean
        Glide.with(view).load(cacheBean.avatar).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView)

        // Remarks are keyed by displayNumber, not by imCode.
        val hashMap = AuthManager.getInstance().getRemarkHashMap()
        var bean2: RemarkPersonBean? = hashMap[cacheBean.displayNumber]
        // The server query runs only when there is no usable remark; a non-empty remarkName wins
        // and no request is made.
        if (bean2 == null || TextUtils.isEmpty(bean2.remarkName)) {
            NIMClient.getService(TeamService::class.java).queryTeamMember(teamId, bean.imCode).setCallback(object : RequestCallback<TeamMember> {
                override fun onSuccess(member: TeamMember?) {
                    // A reply that arrives after the holder was rebound to another member would
                    // otherwise write the wrong name into the reused row.
                    if (boundImCode != bean.imCode) return
                    //读取不到值，有闪退风险
                    if (member == null || TextUtils.isEmpty(member.teamNick)) {
                        groupShowNameTextView.text = cacheBean.name_bj
                    } else {
                        groupShowNameTextView.text = member.teamNick
                    }
                }

                // Failure and exception both log and fall back to name_bj, the same text as a
                // missing or empty teamNick.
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

        // Set without waiting for the name query, so the department appears before the name can
        // arrive.
        signatureTextView.text = cacheBean.departmentPathName
        // Re-set on every bind so the lambda captures this bean's imCode, not one from an earlier
        // bind.
        view.setOnClickListener {
            teamMemberHolderEventListener?.onHolderViewClick(bean.imCode)
        }
    }
}
