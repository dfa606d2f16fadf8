/*
 * Declares the camera actions that the self-video fragment asks of its presenter: stopping,
 * attaching and refreshing local video, and reporting camera changes.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

public interface SelfVideoPresenter extends BasePresenter {
    void stopCamera();

    void reportCameraEvent(String dotTypeCameraClick, int status);

    void refreshVideo();

    void attachVideo2(LPRecorderView recorderView);
}
