/*
 * Binds robot list items to rows showing name, description and avatar, with an operate button
 * whose look and behaviour depend on isInTeam. Robots not yet in the team get the add label, an
 * icon and orange styling, and a tap asks the hosting context, cast to InviteRobotCallback, to
 * invite by imCode. Robots already in the team get a grey added state with no icon and no click.
 */
package com.netease.nim.uikit.business.team.adapter

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.team.activity.InviteRobotCallback
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

/**
 * context must implement InviteRobotCallback, otherwise the cast in the add click throws
 * ClassCastException.
 */
class TeamRobotAdapter(val context: Context, recyclerView: RecyclerView, layoutResId: Int): BaseQuickAdapter<TeamRobotListItem, BaseViewHolder>(recyclerView, layoutResId, null) {
    override fun convert(helper: BaseViewHolder, item: TeamRobotListItem, position: Int, selected: Boolean) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_description, item.description)
        Glide.with(AppConfig.getApplication())
            .load(item.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(helper.getView(R.id.avatarImageView))

        val addTv = helper.getView<TextView>(R.id.tv_operate_robot)
        // The button's parent must be a RelativeLayout; its background, not the text view's,
        // carries the state shape.
        val addLayout = addTv.parent as RelativeLayout
        if(item.isInTeam.not()) {
            addTv.text = "添加"
            val drawableStart =
                    androidx.core.content.ContextCompat.getDrawable(context, R.drawable.message_robot_add_icon)?.apply {
                                // setCompoundDrawables draws with the drawable's own bounds, so
                                // without this the icon would have zero size and not appear.
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            addTv.compoundDrawablePadding = dp2px(2F)
            addTv.setCompoundDrawables(drawableStart, null, null, null)
            addTv.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_FF6C00))
            addLayout.background =
                androidx.core.content.ContextCompat.getDrawable(
                    context,
                    R.drawable.message_shape_team_robot_add_bg
                )
            addTv.setOnClickListener {
                (context as InviteRobotCallback).inviteRobot(item.imCode)
            }
        }else {
            addTv.text = "已添加"
            addTv.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_9899A8))
            addLayout.background =
                androidx.core.content.ContextCompat.getDrawable(
                    context,
                    R.drawable.message_shape_team_robot_exist_bg
                )
            // Rows are recycled, so a row first bound as not in the team would otherwise keep the
            // add icon and still send invites.
            addTv.setCompoundDrawables(null, null, null, null)
            addTv.setOnClickListener (null)

        }

    }

}
