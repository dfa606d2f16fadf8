/*
 * Adapts a list of team member items to the header callback of TeamMemberListBarDecoration,
 * deriving both the group id and the header label from the start character of the item at each
 * position.
 */
package com.netease.nim.uikit.business.team.ui;

import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

import java.util.List;

public class DecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {


    private List<TeamMemberListAdapter.TeamMemberItem> dataSource;

    public DecorationCallbackImpl(List<TeamMemberListAdapter.TeamMemberItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getGroupFirstLine(int position) {
        String str = String.valueOf(dataSource.get(position).getStartChar());
        if ("*".equals(str)){
            str = "";
        }
        return str;
    }

    @Override
    public String getGroupId(int position) {

        // '*' becomes "-1", the id the decoration treats as having no header; any other char, such
        // as 'B', is its own id, so adjacent rows that share a char form one group.
        String str = String.valueOf(dataSource.get(position).getStartChar());
        if ("*".equals(str)){
            str = "-1";
        }
        return str;
    }

}
