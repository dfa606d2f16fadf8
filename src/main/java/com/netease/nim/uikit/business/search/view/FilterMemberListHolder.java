/*
 * Binds one selectable member row: avatar, name, role badge and a check box icon. Selection state
 * lives in the item's tag, not in the holder, so refresh redraws it on every bind and the row's
 * click listener flips it. Each flip swaps the icon at once and reports the member to the add or
 * remove callback given at construction. Every visibility change is also passed to VdsAgent with
 * the same value.
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public class FilterMemberListHolder extends RecyclerView.ViewHolder {

    private View view;
    protected RoundedImageView avatarImageView;
    private TextView groupShowNameTextView, signatureTextView, positionTextView;
    private View itemDivider;
    private ImageView selectCheckBox;
    protected Context context;
    /**
     * Supplied at construction and reused for every item this holder is bound to.
     */
    private FilterMemberListAdapter.AddMemberCallback addMemberCallback;
    private FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback;

    public FilterMemberListHolder(Context context, View itemView,
                                  FilterMemberListAdapter.AddMemberCallback addMemberCallback,
                                  FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback) {
        super(itemView);
        this.context = context;
        this.view = itemView;
        this.addMemberCallback = addMemberCallback;
        this.removeMemberCallback = removeMemberCallback;
        avatarImageView = itemView.findViewById(R.id.avatarImageView);
        groupShowNameTextView = itemView.findViewById(R.id.groupShowNameTextView);
        signatureTextView = itemView.findViewById(R.id.signatureTextView);
        positionTextView = itemView.findViewById(R.id.positionTextView);
        itemDivider = itemView.findViewById(R.id.item_divider);
        selectCheckBox = itemView.findViewById(R.id.selectCheckBox);
        // The signature view is hidden here and refresh never shows it again, so the department
        // path set at bind time stays invisible.
        signatureTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(signatureTextView, View.GONE);
    }

    /**
     * Refresh sets the divider back to visible, so this must be called after refresh for the
     * hidden state to last.
     */
    public void hideDividerView() {
        itemDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(itemDivider, View.GONE);
    }

    public void refresh(FilterMemberListAdapter.TeamMemberItem holder) {
        SessionMemberBean sessionMember = holder.getUserInfo();

        // Glide loads the thumbnail into the recycled image view, replacing any earlier request
        // for that view.
        Glide.with(context).load(sessionMember.getAvatarThumb())
                .apply(GlideUtils.getCommonRequestOptions())
                .into(avatarImageView);

        groupShowNameTextView.setText(sessionMember.getName());
        signatureTextView.setText(sessionMember.getDepartmentPathName());
        itemDivider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(itemDivider, View.VISIBLE);

        // First match wins: owner, then admin, then robot, then resigned by HR status. A resigned
        // owner therefore still shows the owner badge.
        if (sessionMember.getMemberType() == SessionMemberBean.OWNER) {//member_type:1 群主  member_type:2 管理员  member_type:7 机器人
            positionTextView.setText(R.string.message_team_owner);
            positionTextView.setTextColor(Color.parseColor("#FF8933"));
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_admin_bg);
        } else if (sessionMember.getMemberType() == SessionMemberBean.ADMIN) {
            positionTextView.setTextColor(Color.parseColor("#F7B500"));
            positionTextView.setText(R.string.message_team_manager);
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_manager_bg);
        } else if (sessionMember.getMemberType() == SessionMemberBean.ROBOT) {
            positionTextView.setTextColor(Color.parseColor("#006EF7"));
            positionTextView.setText(R.string.message_bot);
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg);
        } else if(UserInfoHelper.isUserResignationByHrStatus(sessionMember.getHrStatus())){
            positionTextView.setTextColor(Color.parseColor("#9899A8"));
            positionTextView.setText(R.string.common_hr_status);
            positionTextView.setBackgroundResource(R.drawable.message_hr_status_bg);
        } else {
            // Text and background are cleared so a recycled row does not keep the badge of the
            // member it showed before.
            positionTextView.setText(null);
            positionTextView.setBackground(null);
        }

        // Forced visible on every bind, because the row may have been recycled.
        selectCheckBox.setVisibility(View.VISIBLE);
        // Only NORMAL shows the empty box; any other tag shows it as selected.
        if (holder.getTag() == FilterMemberListAdapter.TeamMemberItemTag.NORMAL) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
        } else {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
        }

        // The listener is replaced on each bind and captures this bind's item and member. The tag
        // is written on the item object itself, so after scrolling away and back, refresh shows
        // the same choice.
        view.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (holder.getTag() == FilterMemberListAdapter.TeamMemberItemTag.NORMAL) {
                holder.setTag(FilterMemberListAdapter.TeamMemberItemTag.SELECTED);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);

                // A NORMAL row becomes SELECTED and its member is reported as added; tapping it
                // again reverses both steps.
                addMemberCallback.onAddMember(sessionMember);
            } else {
                holder.setTag(FilterMemberListAdapter.TeamMemberItemTag.NORMAL);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);

                removeMemberCallback.onRemoveMember(sessionMember);
            }
        });
    }
}
