/*
 * Supplies the group header text and group id that TeamMemberListBarDecoration asks for at each
 * position, taken from the start character of the adapter's member items.
 */
package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;

import java.util.List;

public class FilterMemberDecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {
    /**
     * Held by reference, so positions asked for by the decoration must match the adapter's current
     * list.
     */
    private List<FilterMemberListAdapter.TeamMemberItem> dataSource;

    public FilterMemberDecorationCallbackImpl(List<FilterMemberListAdapter.TeamMemberItem> dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public String getGroupFirstLine(int position) {
        String startChar = String.valueOf(dataSource.get(position).getStartChar());
        // A "*" start char has no header text, while a letter such as 'A' gives "A".
        return "*".equals(startChar) ? "" : startChar;
    }

    @Override
    public String getGroupId(int position) {
        String startChar = String.valueOf(dataSource.get(position).getStartChar());
        // All "*" items share the id "-1", so they form one group; any other char is its own id.
        return "*".equals(startChar) ? "-1" : startChar;
    }

}
