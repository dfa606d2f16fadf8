/*
 * Contract the microphone screen implements to receive presenter callbacks: the local mic state,
 * the loaded and changing list of media users, apply, pick and pick-cancel events, order updates,
 * closure, errors and mic-off. BaseView ties it to MicrophonePresenter.
 */
package com.baijiahulian.live.ui.microll;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import java.util.List;

public interface MicrophoneView extends BaseView<MicrophonePresenter> {
    void showMessage(String message);

    void onMicState(boolean audio, boolean video);

    /**
     * Delivers the full initial user list; the per-user callbacks below then report single
     * changes.
     */
    void onUsersLoaded(List<IMediaModel> mediaModelsMaps);

    void onUserJoined(IMediaModel user);

    void onUserLeft(IMediaModel user);

    void onUserUpdated(IMediaModel user);

    void onApplyReceived(LPResRoomMicrollApplyModel lpResRoomMicrollApplyModel);

    void onPicked(LPResRoomMicrollPickModel lpResRoomMicrollPickModel);

    void onPickCancelled(LPResRoomMicrollPickModel model);

    void onClosed();

    void onError();

    void onOrderUpdated(LPResRoomMicrollOrderUpdate microphoneOrderModels);

    void onMicOff();
}
