package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.data.SessionMemberBean;

/**
 * Callbacks a member row uses to report a tap on its avatar or on the whole row, each with that
 * row's member.
 */
public interface FilterMemberHolderEventListener {

    void onHeadImageViewClick(SessionMemberBean sessionMemberBean);

    void onHolderViewClick(SessionMemberBean sessionMemberBean);
}
