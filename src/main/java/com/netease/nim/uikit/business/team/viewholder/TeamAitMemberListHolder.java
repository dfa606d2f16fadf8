/*
 * Binds a member row in the @-member picker, switching behavior on whether the adapter's
 * IsMultiAitCallback reports multi-select mode. In that mode the checkbox mirrors the item's tag,
 * and a click toggles it and reports the account through the add or remove callback. Otherwise the
 * checkbox is hidden and a click passes the account straight to the listener.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAitMemberListHolder extends TeamMemberListHolder {

    private View view;
    private TeamMemberListAdapter teamMemberListAdapter;
    private ImageView selectCheckBox;

    public TeamAitMemberListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.view = view;
        this.teamMemberListAdapter = teamMemberListAdapter;
        selectCheckBox = view.findViewById(R.id.selectCheckBox);
        // The signature line is hidden on every row of this list, so this is done once at
        // construction rather than per item.
        View signatureTextView = view.findViewById(R.id.signatureTextView);
        signatureTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(signatureTextView, View.GONE);
    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener listener) {
        super.refresh(item, listener);
        if (teamMemberListAdapter.getIsMultiAitCallback().isMultiAit()) {
            selectCheckBox.setVisibility(View.VISIBLE);
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
        view.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // The mode is read again at click time rather than captured at bind, so a click
            // follows the mode in force when it happens.
            if (teamMemberListAdapter.getIsMultiAitCallback().isMultiAit()) {
                if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                    getAdapter().getAddMemberCallback().onAddMember(item.getUserInfo().getAccount());
                } else {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                    getAdapter().getRemoveMemberCallback().onRemoveMember(item.getUserInfo().getAccount());
                }
                // Rebinding every row keeps all checkboxes in step with the tags, not just this
                // one.
                getAdapter().notifyDataSetChanged();
            } else {
                if (listener != null) {
                    listener.onHolderViewClick(item.getUserInfo().getAccount());
                }
            }
        });
    }

}
