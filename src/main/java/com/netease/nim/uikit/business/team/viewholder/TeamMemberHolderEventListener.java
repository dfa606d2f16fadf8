package com.netease.nim.uikit.business.team.viewholder;

/**
 * Interface of Event for TeamMemberListAdapter
 */
public interface TeamMemberHolderEventListener {
    /**
     * for 多@成员，选中成员
     */
    void onHolderViewClick(String itemUserId);

    /**
     * Counterpart of onHolderViewClick for taps on a row's head image, keyed by the same user id.
     */
    void onHeadImageViewClick(String itemUserId);
}
