/*
 * Implements the control bar presenter by forwarding its calls to the LiveActivity received
 * through setRouter. Until a router is set, actions do nothing and queries return false, null or
 * an empty string. unSubscribe and destroy do nothing.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class ControllerPresenterImpl implements ControllerPresenter {
    /**
     * Set only by setRouter, and stays null until a non-null router arrives.
     */
    private LiveActivity activity;

    @Override
    public void startRecord() {
        // Starting a record runs the activity's room-ended handling and then logs a dot event on
        // the live room.
        if(activity !=null){
            activity.onRoomEnded();
            activity.getLiveRoom().markDotEvent();
        }
    }

    @Override
    public void setChatEnabled(boolean b) {
        if(activity!=null){
            activity.setSelfVideoVisible(b);
        }
    }

    @Override
    public void closeAnnouncement() {
        if(activity!=null){
            activity.showAnnouncement();
        }
    }

    @Override
    public void cancelAction() {
        if(activity!=null){
            activity.showExtraMenu();
        }
    }

    @Override
    public void reportRepeat() {
        if(activity!=null&&activity.getLiveRoom()!=null){
            activity.getLiveRoom().markDotTypeRepeatEvent();
        }
    }

    @Override
    public void exit() {
        if(activity!=null){
            activity.onStreamStopped();
        }
    }

    @Override
    public boolean getCloudRecordStatus() {
        // Only the activity is null-checked here; once the activity exists, its live room is
        // assumed to exist too.
        return activity!=null&&activity.getLiveRoom().getCloudRecordStatus();
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomInfo() {
        if(activity!=null){
            return activity.getRoomParam();
        }
        return null;
    }

    @Override
    public boolean isLiveStarted() {
        return activity!=null&&activity.isRoomFlag();
    }

    @Override
    public String getRoomId2() {
        if(activity!=null&&activity.getLiveRoom()!=null){
            // The numeric room id becomes a string key, which ControllerFragment uses to look up
            // the stored announcement fingerprint.
            return String.valueOf(activity.getLiveRoom().getRoomId());
        }
        return "";
    }

    @Override
    public boolean isClassStarted4() {
        return activity!=null&& activity.getLiveRoom().isClassStarted();
    }

    @Override
    public void refreshRoom() {
        if(activity!=null){
            activity.refreshRoom();
        }
    }

    @Override
    public void setRouter(BaseRouter router) {
        // A null router is ignored, which keeps any earlier activity. A router that is not a
        // LiveActivity throws ClassCastException.
        if(router!=null){
            activity = (LiveActivity) router;
        }
    }

    @Override
    public void subscribe() {
        if(activity!=null){
            // Subscribing asks the live room for the current announcement.
            activity.getLiveRoom().requestAnnouncement();
        }
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }


    @Override
    public void openCourse() {
        if(activity!=null){
            activity.onBroadcast("gaotuketang");
        }
    }
}
