/*
 * Declares what the control bar needs from its host: actions triggered by buttons, and queries
 * about recording, class and room state that decide whether a button acts or shows.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.LiveConstants;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface ControllerPresenter extends BasePresenter {
    void startRecord();
    void setChatEnabled(boolean b);
    void closeAnnouncement();
    void cancelAction();
    void reportRepeat();
    void exit();
    boolean getCloudRecordStatus();
    LiveSDKWithUI.LPRoomParam getRoomInfo();
    boolean isLiveStarted();
    String getRoomId2();
    boolean isClassStarted4();
    void refreshRoom();
    void openCourse();
}
