/*
 * Supplies group labels to TeamMemberListBarDecoration from each GroupItem's group ID; both
 * callbacks return that same ID, and an out-of-range position gives an empty string.
 */
package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.data.GroupItem;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;

import java.util.List;

public class SearchMessageDecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {

    /**
     * Kept by reference, so the owner's later changes to the list show up in the next lookup.
     */
    private List<GroupItem> dataSource;

    public SearchMessageDecorationCallbackImpl(List<GroupItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getGroupFirstLine(int position) {
        if (position>=0 && position < dataSource.size())
        return dataSource.get(position).getGroupID();
        else return "";
    }

    @Override
    public String getGroupId(int position) {
        if (position>=0 && position < dataSource.size())
        return dataSource.get(position).getGroupID();
        else return "";
    }
}
