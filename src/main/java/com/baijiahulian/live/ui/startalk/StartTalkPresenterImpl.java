/*
 * Connects a StartTalkView to the recorder of the live room held by a LiveActivity. The activity
 * arrives through setRouter, and until then each recorder action and the click report do nothing,
 * while the permission check returns false. Each recorder call checks the recorder's own state
 * first: starting and attaching act only when publishing or audio is not already on, and stopping
 * and detaching act only when it is. The forward methods push recorder events to the view, and
 * subscribe attaches the activity through LiveRoomUtils before sending the view its first
 * audio-attached state.
 */
package com.baijiahulian.live.ui.startalk;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class StartTalkPresenterImpl implements StartTalkPresenter {

    private LiveActivity activity;
    private StartTalkView view;
    /**
     * Set once by the constructor and changed nowhere in this class, so forwardAudioAttachChanged
     * always reports the value given at construction.
     */
    private boolean audioAttached;

    public StartTalkPresenterImpl(StartTalkView view, boolean audioAttached) {
        this.view = view;
        this.audioAttached = audioAttached;
    }

    @Override
    public void stopPublishing() {
        // Stops only while the recorder reports publishing, so a second call does nothing.
        if (activity != null && activity.getLiveRoom().getRecorder().isPublishing()) {
            activity.getLiveRoom().getRecorder().stopStartTalkPublishing();
        }
    }

    /**
     * Each forward method relays one recorder event to the view, and the event is dropped while no
     * view is set.
     */
    public void forwardAudioData(byte[] audioData) {
        if (view != null) {
            view.onAudioData(audioData);
        }
    }

    public void forwardPlayLag(int lag) {
        if (view != null) {
            view.onPlayLag(lag);
        }
    }

    public void forwardAudioAttachChanged() {
        if (view != null) {
            view.onAudioAttachChanged(audioAttached);
        }
    }

    public void forwardPublishStarted() {
        if (view != null) {
            view.onPublishStarted();
        }
    }

    @Override
    public void reportStartTalkClick(String retryReport) {
        // Every link of the chain is checked, so when getHubbleManager returns null the report is
        // skipped.
        if (activity != null && activity.getLiveRoom() != null && activity.getLiveRoom().getHubbleManager() != null) {
            activity.getLiveRoom().getHubbleManager().onStartTalkClickReport(retryReport);
        }
    }

    @Override
    public void attachAudio(boolean attachOrCancel) {
        // The flag reaches the recorder only while it reports no attached audio; with audio
        // already attached the call does nothing.
        if (activity != null && !activity.getLiveRoom().getRecorder().isAudioAttached()) {
            activity.getLiveRoom().getRecorder().attachAudio(attachOrCancel);
        }
    }

    @Override
    public boolean checkMicPermission() {
        if (activity != null) {
            return activity.checkMicPermission();
        }

        // Without an activity the permission counts as not granted.
        return false;
    }

    @Override
    public void detachAudio() {
        if (activity != null) {
            if (activity.getLiveRoom() != null
                    && activity.getLiveRoom().getRecorder() != null
                    && activity.getLiveRoom().getRecorder().isAudioAttached()) {
                activity.getLiveRoom().getRecorder().detachStartTalkAudio();
            }
        }
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveActivity, or this cast throws ClassCastException.
        activity = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        // The activity is attached before the first attach state is pushed to the view.
        LiveRoomUtils.attach(activity);
        forwardAudioAttachChanged();
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void startPublishing() {
        if (activity != null && !activity.getLiveRoom().getRecorder().isPublishing()) {
            activity.getLiveRoom().getRecorder().publish();
        }
    }
}
