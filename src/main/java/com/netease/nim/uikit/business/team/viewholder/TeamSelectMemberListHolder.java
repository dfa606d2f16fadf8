/*
 * Binds a member row in a multi-select member picker where the signed-in user cannot pick
 * themselves. The row whose account equals the current user's IM code from AuthManager is greyed
 * and unclickable. Every other row toggles its tag between NORMAL and SELECTED, reports the
 * account through the adapter's add or remove callback and refreshes the whole adapter.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamSelectMemberListHolder extends TeamMemberListHolder {

    private View view;
    private ImageView selectCheckBox;
    private TeamMemberListAdapter teamMemberListAdapter;


    public TeamSelectMemberListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.view = view;
        this.teamMemberListAdapter = teamMemberListAdapter;
        this.selectCheckBox = view.findViewById(R.id.selectCheckBox);
        selectCheckBox.setVisibility(View.VISIBLE);
        // The signature line and the checkbox visibility do not vary per item, so they are set
        // once when the holder is built.
        View signatureTextView = view.findViewById(R.id.signatureTextView);
        signatureTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(signatureTextView, View.GONE);
    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener listener) {
        super.refresh(item, listener);
        // Requires a signed-in user: the IM code is read without a null check and compared on
        // every bind.
        if (AuthManager.getInstance().getCurrentUserInfo().getImCode().equals(item.getUserInfo().getAccount())) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_grey);
            // 以免点击自己
            view.setOnClickListener(null);
        } else {
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
            // The lambda's view parameter is the clicked row and shadows the field. The captured
            // item is the one bound here, so a rebind replaces both the listener and the item.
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
