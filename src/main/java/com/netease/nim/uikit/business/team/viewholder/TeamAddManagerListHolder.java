/*
 * Binds a team member row in the add-manager picker. Owners are shown disabled, admins greyed, and
 * only members described as "normal" can be toggled. A toggle flips the item's tag between NORMAL
 * and SELECTED and reports the account through the adapter's add or remove callback. It then
 * refreshes the whole adapter so every row redraws from the tags. The hosting context must be an
 * AdvancedTeamAddManagerActivity, which supplies the current manager count and the selection used
 * for the cap of five.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamAddManagerActivity;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAddManagerListHolder extends TeamMemberListHolder {

    private View view;
    private ImageView selectCheckBox;
    private Context context;


    public TeamAddManagerListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.context = context;
        this.view = view;
        this.selectCheckBox = view.findViewById(R.id.selectCheckBox);
    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener listener) {
        super.refresh(item, listener);
        // Holders are recycled, so a listener left from an earlier item is cleared first; owner
        // and admin rows end up with none.
        view.setOnClickListener(null);
        selectCheckBox.setVisibility(View.VISIBLE);
        if ("owner".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_unable_click);
            return;
        }
        if ("admin".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_grey);
        }
        if ("normal".equals(item.getDesc())) {
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL){
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            }else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
            view.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                    AdvancedTeamAddManagerActivity activity = (AdvancedTeamAddManagerActivity) context;
                    // Counts existing managers, pending selections and this one. With 3 managers
                    // and 2 selected, 3 + 2 + 1 = 6 > 5, so an alert is shown and the tag stays
                    // NORMAL.
                    if ((activity.getTeamManagerCount() + activity.getSelectedMembers().size() + 1) > 5) {
                        DialogUtils.INSTANCE.showAlertDialog((Activity) context, null, "最多只能添加5个群管理员", true, "确定");
                        return;
                    }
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
