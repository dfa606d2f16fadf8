/*
 * Lets a view switch its service-number UI by follow state.
 */
package com.netease.nim.uikit.business.session.module;

public interface ServiceNumSwitchModule {
    public void setServiceNumView(boolean isFollowed);
}
