/*
 * Contract through which a member list asks its host for display mode.
 */
package com.netease.nim.uikit.business.team.adapter;

public interface TeamMemberDelegate {

  enum TYPE {
    LIST, REMOVE_LIST, AIT_LIST, SELECT, ADD_MANAGER
  }

  TYPE getListViewType();

  void notifySelfPermissionResult(boolean isImportant, boolean ret);
}
