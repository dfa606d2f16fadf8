/*
 * Holds a section divider row in the team member list; its label is the item's start character
 * turned into a one-character string, so 'A' becomes "A".
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamMemberListDividerHolder extends RecyclerView.ViewHolder {

    private TextView dividerTv;

    public TeamMemberListDividerHolder(Context context, View view) {
        super(view);
        this.dividerTv = view.findViewById(R.id.divider_item_char_tv);
    }

    public void refresh(TeamMemberListAdapter.TeamMemberItem item) {
        dividerTv.setText(String.valueOf(item.getStartChar()));
    }
}
