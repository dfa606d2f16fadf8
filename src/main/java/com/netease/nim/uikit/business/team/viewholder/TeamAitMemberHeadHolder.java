/*
 * Header row of the @-member list that offers to mention the whole team; a click reports the fixed
 * id "AIT_ALL" to the listener instead of an account.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAitMemberHeadHolder extends RecyclerView.ViewHolder {

    private TextView aitAllTextView;
    private TeamMemberListAdapter teamMemberListAdapter;
    private View view;

    public TeamAitMemberHeadHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(view);
        this.view = view;
        this.aitAllTextView = view.findViewById(R.id.ait_all_tv);
        this.teamMemberListAdapter = teamMemberListAdapter;
    }

    public void refresh(int memberSize, TeamMemberHolderEventListener listener) {
        // The member count is formatted into the label only when TeamSecretConfigHelper reports
        // team numbers as visible or the current user as owner or manager; otherwise a label
        // without a count is used.
        String user = TeamSecretConfigHelper.isTeamNumberVisible() || TeamSecretConfigHelper.isOwnerOrManager() ? String.format(aitAllTextView.getResources().getString(R.string.message_all_team_member), memberSize) : aitAllTextView.getResources().getString(R.string.message_all_team_member_);
        aitAllTextView.setText(user);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The listener may be null, in which case the click does nothing beyond the
                // VdsAgent call.
                if (listener != null) {
                    listener.onHolderViewClick("AIT_ALL");
                }
            }
        });

    }

}
