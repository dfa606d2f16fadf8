/*
 * Announcement screen contract: checks an edited link against the received announcement and saves
 * edits.
 */
package com.baijiahulian.live.ui.interactive.announcement;

import com.baijiahulian.live.ui.base.BasePresenter;

public interface AnnouncementPresenter extends BasePresenter {
    void validateLink(String content, String link);

    void saveAnnouncement(String content, String link);
}
