package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.listener.OnSpeakApplyCountDownListener;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import g.c.i_2;

import java.util.List;

public interface SpeakQueueVM {
    void start();
    void requestSpeakApply(OnSpeakApplyCountDownListener onSpeakApplyCountDownListener);
    void cancelSpeakApply();
    void agreeSpeakApply(String userNumber);
    void disagreeSpeakApply(String userNumber);
    /**
     * Keyed by a media sid, whereas agree and disagree take a user number.
     */
    void closeOtherSpeak(String speakMediaSid);
    void requestMicrollApply(int type);
    void requestMicrollApplyCancel();
    /**
     * sharedDesktop is an int, not a boolean, and follows type; both are int, so swapping them
     * still compiles.
     */
    void requestMicrollPick(int type, int sharedDesktop);


    /**
     * 当前在台上但没有上课的人
     */
    void requestActiveUsers();
    List<IMediaModel> getSpeakQueueList();
    String getPresenter();
    List<IUserModel> getApplyList();
    i_2<IMediaModel> getObservableOfMediaChange();
    /**
     * Shares IMediaControlModel with getObservableOfSpeakResponse, so payload type alone can't
     * distinguish them.
     */
    i_2<IMediaControlModel> getObservableOfMediaControl();
    i_2<IMediaModel> getObservableOfSpeakApply();
    i_2<IMediaControlModel> getObservableOfSpeakResponse();
    i_2<IMediaModel> getObservableOfMediaNew();
    i_2<IMediaModel> getObservableOfMediaPublish();
    i_2<IMediaModel> getObservableOfMediaClose();
    i_2<String> getObservableOfPresenterChange();
    i_2<LPResRoomMicrollApplyModel> getObservableOfMicrollApply();
    /**
     * MicrollPick and MicrollPickNotice carry the same LPResRoomMicrollPickModel type, so only the
     * getter chosen tells them apart.
     */
    i_2<LPResRoomMicrollPickModel> getObservableOfMicrollPick();
    i_2<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice();
    i_2<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();
    i_2<List<IMediaModel>> getObservableOfActiveUsers();
    i_2<LPMicrollActiveUserModel> getObservableOfMicrollType();
    void destroy();
}
