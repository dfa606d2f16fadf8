/*
 * Renders one team search result row in a RecyclerView. refresh casts the item to Team, loads its
 * avatar, hides every optional text and icon view, then shows one of two layouts chosen by
 * searchField. When searchField is 0 the team name is shown through searchResultHtmlShow. Any
 * other value shows the plain team name plus a "包含：" line built by getShowContent from the
 * members' names. Either layout can also show its own view for teams that
 * MessageHelper.isAllMembersTeam reports.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.session.helper.MessageHelper

class SearchTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 获取显示内容
     */
    private fun getShowContent(team: Team): String {
        // A "、" is appended after each name and the trailing one is trimmed below, so remark names
        // "A" and "B" give "A、B、" and then "A、B".
        val buffer = StringBuffer()
        // searchField 1 reads remarkName, 2 reads nickname and 3 reads name; any other value,
        // including 0, leaves the buffer empty and returns "".
        if (team.searchField == 1) {
            team.memberList.forEach {
                buffer.append(it.remarkName)
                buffer.append("、")
            }
        } else if (team.searchField == 2) {
            team.memberList.forEach {
                buffer.append(it.nickname)
                buffer.append("、")
            }
        } else if (team.searchField == 3) {
            team.memberList.forEach {
                buffer.append(it.name)
                buffer.append("、")
            }
        }
        // Trims only when more than one character is present, so an empty buffer is returned
        // unchanged.
        if (buffer.length > 1) {
            buffer.deleteCharAt(buffer.length - 1)
        }
        return buffer.toString()
    }

    fun refresh(bean: SearchType) {
        // Throws ClassCastException if the item is not a Team; after the cast, bean is smart-cast,
        // so the Team fields below are readable.
        bean as Team
        Glide.with(itemView)
            .load(bean.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))
        // Holders are recycled, so every optional view is hidden first; otherwise visibility left
        // from a previous row would show up in this one.
        itemView.findViewById<TextView>(R.id.groupShowNameTextView).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.positionTextView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.allMembersTeamOnlySearchNameTextView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.allMembersTeamTextView).visibility = View.GONE
        if (bean.searchField == 0) {//显示群名
            itemView.findViewById<TextView>(R.id.onlySearchNameTextView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.onlySearchNameTextView).text =
                StringUtils.searchResultHtmlShow("", bean.name, "")
            itemView.findViewById<TextView>(R.id.positionTextView).visibility = View.GONE
            // Each layout has its own all-members view: allMembersTeamOnlySearchNameTextView here
            // and allMembersTeamTextView in the other branch.
            if (MessageHelper.isAllMembersTeam(bean.teamImId)) {
                itemView.findViewById<TextView>(R.id.allMembersTeamOnlySearchNameTextView).visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<TextView>(R.id.groupShowNameTextView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.positionTextView).visibility = View.VISIBLE
            // The team name is set as plain text here; only the member list goes through
            // searchResultHtmlShow.
            itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = bean.name
            itemView.findViewById<TextView>(R.id.positionTextView).text =
                StringUtils.searchResultHtmlShow("包含：", getShowContent(bean), "")
            if (MessageHelper.isAllMembersTeam(bean.teamImId)) {
                itemView.findViewById<TextView>(R.id.allMembersTeamTextView).visibility = View.VISIBLE
            }
        }
    }
}
