/*
 * Dialog side of the announcement feature: fields, mode switching and the save action's state.
 */
package com.baijiahulian.live.ui.interactive.announcement;

public interface AnnouncementView {
    void setContent(String content);

    void showEditMode();

    void setActionState(int state);

    void showReadOnlyMode();

    void setLink(String link);
}
