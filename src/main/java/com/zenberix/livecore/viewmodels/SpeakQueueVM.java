/*
 * Declares the speaking queue. Callers apply for, cancel, approve or reject speaking by user
 * number, and close another speaker by media sid. Microll apply, cancel and pick requests are
 * separate calls, and getters return the current queue, presenter and apply list. Each event type,
 * from media changes to microll order updates, has its own Observable.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.listener.OnSpeakApplyCountDownListener;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import io.reactivex.Observable;

import java.util.List;

public interface SpeakQueueVM {
    void start();
    /**
     * This is the only request that takes a listener; its countdown callbacks go to the passed
     * OnSpeakApplyCountDownListener rather than to an Observable.
     */
    void requestSpeakApply(OnSpeakApplyCountDownListener onSpeakApplyCountDownListener);
    void cancelSpeakApply();
    void agreeSpeakApply(String userNumber);
    void disagreeSpeakApply(String userNumber);
    void closeOtherSpeak(String speakMediaSid);
    void requestMicrollApply(int type);
    void requestMicrollApplyCancel();
    /**
     * Both type and sharedDesktop are plain ints, so this interface does not limit their values.
     */
    void requestMicrollPick(int type, int sharedDesktop);


    /**
     * 当前在台上但没有上课的人
     */
    void requestActiveUsers();
    List<IMediaModel> getSpeakQueueList();
    String getPresenter();
    List<IUserModel> getApplyList();
    Observable<IMediaModel> getObservableOfMediaChange();
    Observable<IMediaControlModel> getObservableOfMediaControl();
    Observable<IMediaModel> getObservableOfSpeakApply();
    Observable<IMediaControlModel> getObservableOfSpeakResponse();
    Observable<IMediaModel> getObservableOfMediaNew();
    Observable<IMediaModel> getObservableOfMediaPublish();
    Observable<IMediaModel> getObservableOfMediaClose();
    Observable<String> getObservableOfPresenterChange();
    Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApply();
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick();
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice();
    Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();
    Observable<List<IMediaModel>> getObservableOfActiveUsers();
    Observable<LPMicrollActiveUserModel> getObservableOfMicrollType();
    void destroy();
}
