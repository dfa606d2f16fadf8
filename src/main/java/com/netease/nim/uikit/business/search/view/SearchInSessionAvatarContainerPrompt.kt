/*
 * Draws a strip of overlapping avatars for the senders picked as a search filter, or shows the
 * all-senders label when no sender is picked. setSelectedMemberView clears the container and works
 * out how many 20dp slots fit between the sender and time views. Each helper inflates one avatar
 * frame, loads an image into it with Glide and places it by its left margin.
 */
package com.netease.nim.uikit.business.search.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.search.data.SessionMemberBean

/**
 * The member list is stored as passed, so a caller's later edits to it appear on the next
 * setSelectedMemberView call.
 */
class SearchInSessionAvatarContainerPrompt(
    var context: SearchInSessionActivity,
    private var currentSelectedMember: MutableList<SessionMemberBean>
) {


    /**
     * Avatars are spaced 17dp apart, so position 2 sits at 34dp. Each view is inserted at index 0,
     * so it is drawn beneath the avatars added before it.
     */
    private fun addAvatarView(position: Int) {
        var view = createAvatarView()
        Glide.with(context).load(currentSelectedMember[position].avatarThumb)
            .apply(GlideUtils.getCommonRequestOptions()).into(view.getChildAt(0) as ImageView)
        var params = view.layoutParams
        (params as RelativeLayout.LayoutParams).setMargins(
            ScreenUtil.dip2px(position * 17f),
            0,
            0,
            0
        )
        context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).addView(view, 0)
    }

    /**
     * Always loads the final member's avatar, whatever the position, because the members between
     * are not shown. For example, position 4 gets a margin of 8 + 80 - 6 = 82dp.
     */
    private fun addLastMemberAvatar(position: Int) {
        var view = createAvatarView()
        Glide.with(context)
            .load(currentSelectedMember[currentSelectedMember.lastIndex].avatarThumb)
            .apply(GlideUtils.getCommonRequestOptions()).into(view.getChildAt(0) as ImageView)
        val params = view.layoutParams

        (params as RelativeLayout.LayoutParams).setMargins(
            ScreenUtil.dip2px(8 + position * 20f - (position - 2) * 3f),
            0,
            0,
            0
        )
        context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).addView(view, 0)
    }

    /**
     * Shows the dots drawable instead of a member. For example, position 3 gets a margin of 4 + 60
     * - 6 = 58dp, after plain avatars at 0, 17 and 34dp.
     */
    private fun addMoreIconAvatar(position: Int) {
        var view = createAvatarView()
        Glide.with(context)
            .load(R.drawable.message_icon_dot)
            .apply(GlideUtils.getCommonRequestOptions()).into(view.getChildAt(0) as ImageView)

        var params = view.layoutParams

        (params as RelativeLayout.LayoutParams).setMargins(
            (ScreenUtil.dip2px(4 + position * 20f - (position - 1) * 3f)),
            0,
            0,
            0
        )
        context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).addView(view, 0)
    }

    /**
     * Inflates against the container only to get its layout params, without attaching, so callers
     * can set margins before adding the view.
     */
    private fun createAvatarView(): FrameLayout {
        return context.layoutInflater.inflate(
            R.layout.message_search_in_session_avatar_selected,
            context.findViewById(
                R.id.ll_selected_member_container
            ), false
        ) as FrameLayout
    }

    fun setSelectedMemberView() {
        if (currentSelectedMember.isEmpty()) {
            context.findViewById<TextView>(R.id.tv_all_sender).visibility = View.VISIBLE
            context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).visibility =
                View.GONE
        } else {
            context.findViewById<TextView>(R.id.tv_all_sender).visibility = View.GONE

            context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).visibility =
                View.VISIBLE
            context.findViewById<RelativeLayout>(R.id.ll_selected_member_container)
                .removeAllViews()

            // Takes the gap between the sender view's right edge and the time view's left edge,
            // subtracts 16dp, divides by 20dp and truncates, so 116dp gives 5. This reads laid-out
            // positions, so it gives a meaningful count only after layout.
            val curDisplayMemberCount =
                (context.findViewById<TextView>(R.id.time).left - context.findViewById<TextView>(
                    R.id.sender
                ).right - ScreenUtil.dip2px(16f)) / ScreenUtil.dip2px(
                    20f
                )

            if (currentSelectedMember.size > curDisplayMemberCount) {
                // 会超出展示空间
                val layoutParams =
                    context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).layoutParams
                // Fixes the width to the slot count times 20dp plus 16dp, so 5 slots give 116dp.
                layoutParams.width =
                    ScreenUtil.dip2px(20f) * curDisplayMemberCount + ScreenUtil.dip2px(16f)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).layoutParams =
                    layoutParams

                for (i in 0 until curDisplayMemberCount) {
                    if (i == curDisplayMemberCount - 2) {
                        addMoreIconAvatar(i)
                    } else if (i == curDisplayMemberCount - 1) {
                        addLastMemberAvatar(i)
                    } else {
                        addAvatarView(i)
                    }
                }
            } else {
                for (i in currentSelectedMember.indices) {
                    val layoutParams =
                        context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    context.findViewById<RelativeLayout>(R.id.ll_selected_member_container).layoutParams =
                        layoutParams
                    addAvatarView(i)
                }
            }


        }
    }
}
