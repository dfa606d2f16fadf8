/*
 * Binds one employee search result into a row for picking new team managers, matched by imCode to
 * the account of a TeamMemberItem in the shared dataSource list. Owner and admin rows get a badge
 * and a fixed, unclickable check image. For other members the check state comes from the item's
 * tag or the host activity's selected list. Clicking a normal member toggles that state through
 * the adapter callbacks, rewrites the tag and refreshes the adapter, within the manager limit.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.team.activity.AdvancedTeamAddManagerActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter
import com.netease.nim.uikit.business.team.helper.TeamHelper

/**
 * Tags written into dataSource items stay on those items and are read back by later binds of any
 * row.
 */
class TeamSearchAddManagerViewHolder(
    private val context: Context,
    val view: View,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) : RecyclerView.ViewHolder(view) {

    private val TAG = "TeamSearchAddManagerVie"

    private val avatarImageView = view.findViewById<ImageView>(R.id.avatarImageView)
    private val groupShowNameTextView = view.findViewById<TextView>(R.id.groupShowNameTextView)
    private val positionTextView = view.findViewById<TextView>(R.id.positionTextView)
    private val signatureTextView = view.findViewById<TextView>(R.id.signatureTextView)
    private val selectCheckBox = view.findViewById<ImageView>(R.id.selectCheckBox)

    /**
     * Both views are forced visible once per holder; refresh hides the check image for unmatched
     * employees and shows it again for every matched one.
     */
    init {
        positionTextView.visibility = View.VISIBLE
        selectCheckBox.visibility = View.VISIBLE
    }

    private fun refreshCheckBox(isChecked: Boolean) {
        if (isChecked) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
        } else {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
        }
    }

    fun refresh(bean: Employee) {

        // 查找对应的群Member
        var member: TeamMemberItem? = null
        // The scan never breaks, so if two items share an account the last one wins.
        dataSource.forEach {
            if (bean.imCode == it.userInfo.account){
                member = it
            }
        }
        // An employee missing from dataSource gets a cleared, unclickable row, so nothing from the
        // recycled view stays visible.
        if (member == null) {
            Blog.e(TAG, "cant find member in $teamId,employee=$bean")
            view.setOnClickListener(null)
            Glide.with(view).clear(avatarImageView)
            groupShowNameTextView.text = ""
            signatureTextView.text = ""
            positionTextView.text = ""
            positionTextView.background = null
            selectCheckBox.visibility = View.GONE
            return
        }

        // 显示标志
        if ("owner" == member!!.desc) {
            positionTextView?.text = context.getString(R.string.message_team_owner)
            positionTextView?.setTextColor(Color.parseColor("#FF8933"))
            positionTextView?.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
        } else if ("admin" == member!!.desc) {
            positionTextView?.setTextColor(Color.parseColor("#F7B500"))
            positionTextView?.text = context.getString(R.string.message_team_manager)
            positionTextView?.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
        } else {
            positionTextView?.text = ""
            positionTextView?.background = null
        }
        val requestManager = Glide.with(view)
        // Loading into the same ImageView replaces any request left from the row's previous bind.
        requestManager.load((member!!).userInfo.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(avatarImageView)

        val signature = member!!.userInfo.departmentPathName
        signatureTextView?.text = signature

        groupShowNameTextView!!.text = TeamHelper.getDisplayNameWithoutMe(teamId, bean.imCode)
        // Cleared first so owner and admin rows, which set no listener, don't keep a toggle
        // handler from a recycled bind.
        view.setOnClickListener(null)
        selectCheckBox.visibility = View.VISIBLE
        if ("owner" == member!!.desc) {
            // 群主
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_unable_click)
        } else if ("admin" == member!!.desc) {
            // 管理员
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_grey)
        } else {
            // Reached only for non-owner, non-admin members; the cast throws ClassCastException if
            // the host is any other context.
            val addTeamManagerActivity = context as AdvancedTeamAddManagerActivity
            // A SELECTED tag alone is enough to show the row checked; otherwise the activity's
            // selectedContactItems decides, e.g. tag NORMAL with the imCode in that list still
            // shows checked.
            val isContainSelectedIsContain = if (member!!.tag == TeamMemberItemTag.SELECTED)
                true
            else
                addTeamManagerActivity.selectedAdapter.selectedContactItems.contains(bean.imCode)
            if (isContainSelectedIsContain) {
                refreshCheckBox(true)
            } else {
                refreshCheckBox(false)
            }
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Members whose desc is neither owner, admin nor normal reach this listener,
                    // but their clicks do nothing.
                    if ("normal" != member!!.desc) {
                        return
                    }
                    // 添加管理员功能
                    val isContainSelectedIsContain =
                        addTeamManagerActivity.selectedAdapter.selectedContactItems.contains(bean.imCode)
                    // 已经选择,将其unselect
                    if (isContainSelectedIsContain) {
                        refreshCheckBox(false)
                        val removeMemberCallback = adapter.removeMemberCallback
                        if (removeMemberCallback != null) {
                            removeMemberCallback.onRemoveMember(bean.imCode)
                        }
                        member!!.tag = TeamMemberItemTag.NORMAL
                    } else {
                        //=> 添加管理员功能： 最多能添加5个
                        val adminTotalCount1 =
                            addTeamManagerActivity.teamManagerCount + addTeamManagerActivity.selectedMembers.size
                        if (adminTotalCount1 + 1 > AdvancedTeamAddManagerActivity.TEAM_MANAGER_MAX_COUNT) {
                            DialogUtils.showAlertDialog(
                                context as Activity,
                                null,
                                "最多只能添加5个群管理员",
                                true,
                                "确定"
                            )
                            return
                        }

                        // 没有选择,将其添加
                        refreshCheckBox(true)
                        // With no callback set, the image and tag still change.
                        val addMemberCallback = adapter.addMemberCallback
                        if (addMemberCallback != null) {
                            addMemberCallback.onAddMember(bean.imCode)
                        }
                        member!!.tag = TeamMemberItemTag.SELECTED
                    }

                    // Rebinds every row so the others re-read tags and the activity's list after
                    // this toggle.
                    adapter.notifyDataSetChanged()

                }
            })
        }
    }
}
