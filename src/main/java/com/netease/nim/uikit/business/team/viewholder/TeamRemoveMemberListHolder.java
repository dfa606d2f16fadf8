/*
 * Binds a member row in the remove-member picker. The row described as "owner" is greyed and
 * unclickable. Any other row toggles between NORMAL and SELECTED on click, reports the account
 * through the adapter's add or remove callback and then refreshes the whole adapter.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamRemoveMemberListHolder extends TeamMemberListHolder {

    private View view;
    private ImageView selectCheckBox;


    public TeamRemoveMemberListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.view = view;
        this.selectCheckBox = view.findViewById(R.id.selectCheckBox);
        // The checkbox is shown on every row, so it is made visible once here rather than on each
        // refresh.
        selectCheckBox.setVisibility(View.VISIBLE);
    }


    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener listener) {
        super.refresh(item, listener);
        if ("owner".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_grey);
            // Clearing the listener matters because a recycled holder may still carry the toggle
            // listener from a non-owner row.
            view.setOnClickListener(null);
        } else {
            // The checkbox image is set from the tag on each bind, since selection state lives on
            // the item, not on the holder.
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
            view.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                    getAdapter().getAddMemberCallback().onAddMember(item.getUserInfo().getAccount());
                } else {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                    getAdapter().getRemoveMemberCallback().onRemoveMember(item.getUserInfo().getAccount());
                }
                getAdapter().notifyDataSetChanged();
            });
        }
    }
}
