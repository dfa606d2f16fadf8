package com.baijiahulian.live.ui.microll;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import android.graphics.Bitmap;

import com.baijiahulian.live.ui.LiveConstants;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

import java.util.Map;

/**
 * Presenter for the microphone panel. MicrophoneListRecycler uses getPlayer() to start each user's
 * audio.
 */
public interface MicrophonePresenter extends BasePresenter {

    boolean isMicEnabled();

    Map<String, LiveConstants.MemberInfo> getGroupInfos();

    void closeMic();
    /**
     * These values have the types that MicrophoneListRecycler.setGroupMap() and setClientType()
     * take.
     */
    LPGroupMapModel getGroupMap();
    LiveConstants.ClientType getClientType();
    boolean isParentRoom();
    void setUserId(String userId);
    /**
     * Takes two positions, mPosition and position.
     */
    void setMicPosition(int mPosition, int position);
    /**
     * Audio and video flags are passed separately.
     */
    void setRecordingAudioVideo(boolean audio, boolean video);

    /**
     * get current room id
     *
     * @return room id
     */
    String getRoomId();

    LPSignalUserLoginModel getCurrentUser();

    /**
     * set bitmap prepared to preview locally
     *
     * @param bitmap bitmap for local preview
     */
    void setPreviewBitmap(Bitmap bitmap);

    /**
     * notify sdk should stop preview now..
     */
    void stopPreview();

    /**
     * check if can allowed to get mic permissions ready
     *
     * @return check result
     */
    boolean checkMicPermission();

    /**
     * apply to talk on a microphone
     *
     * @param timeout time to talk
     */
    void requestMicrollApply(int timeout);

    /**
     * cancel the request talk on the microphone
     */
    void requestMicrollApplyCancel();

    /**
     * leave from microphone now...
     */
    void leaveMic();

    /**
     * set player's level.
     *
     * @param volume volume level
     */
    void setVolume(int volume);

    /**
     * get room param
     *
     * @return room param
     */
    LiveSDKWithUI.LPRoomParam getRoomInfo();


    String formatName(String name);


    /**
     * MicrophoneListRecycler skips all playback for a user when this returns null.
     */
    LPPlayer getPlayer();

    LPRecorder getRecorder();



    void attachAudio();

    void detachAudio();

    void stopMic();
}
