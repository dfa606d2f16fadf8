/*
 * Binds each team member allowed to speak into a list row with name, department text and an avatar
 * loaded through Glide with the shared request options, plus a role tag. Owners get the owner
 * label with orange styling; every other member type falls into the manager label and style.
 */
package com.netease.nim.uikit.business.team.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.team.constant.TeamMemberType

/**
 * 可发言群成员列表
 */
class CanSpeakListAdapter(recyclerView: RecyclerView, layoutResId: Int, data: List<CanSpeakListData>):
BaseQuickAdapter<CanSpeakListData, BaseViewHolder>(recyclerView, layoutResId, data){
    override fun convert(helper: BaseViewHolder, item: CanSpeakListData, position: Int, selected: Boolean) {
        helper.setText(R.id.groupShowNameTextView, item.name)
        helper.setText(R.id.signatureTextView, item.department)
        // Glide is given the application context, so the load is not tied to an activity or
        // fragment lifecycle.
        Glide.with(AppConfig.getApplication())
                .load(item.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(helper.getView(R.id.avatarImageView))

        val tag = helper.getView<TextView>(R.id.positionTextView)
        // Both branches set text, colour and background, so a recycled row never keeps the
        // previous member's tag styling.
        if (item.type == TeamMemberType.Owner){
            tag.text = helper.context.getString(R.string.message_team_owner)
            tag.setTextColor(Color.parseColor("#FF8933"))
            tag.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
        } else {
            tag.setTextColor(Color.parseColor("#F7B500"))
            tag.text = helper.context.getString(R.string.message_team_manager)
            tag.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
        }
    }
}
