/*
 * Declares the operations the center-right menu view calls: starting a cloud record, sharing, and
 * the room, client and recording state that decide what it shows and allows.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import com.baijiahulian.live.ui.LiveConstants;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface CenterRightMenuPresenter extends BasePresenter {
    void startRecord();

    void share();

    boolean isClassStarted3();

    LiveConstants.ClientType getClientType();

    boolean getCloudRecordStatus();

    void markRepeatEvent();

    boolean isLive();

    boolean isParentRoom();
}
