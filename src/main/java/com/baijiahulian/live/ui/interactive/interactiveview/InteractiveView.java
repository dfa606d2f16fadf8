package com.baijiahulian.live.ui.interactive.interactiveview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;

/**
 * The interactive room's screen: enters the room for the id, sign and user the activity hands
 * it, tells the host's RoomEnterListener how the launch goes, and leaves the room when the
 * activity ends.
 */
public class InteractiveView extends FrameLayout {

    private LiveRoom liveRoom;

    public InteractiveView(Context context) {
        this(context, null);
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRoom(long roomId, String sign, LiveSDKWithUI.LiveRoomUserModel user,
                         LiveSDKWithUI.LPRoomParam roomParam) {
        final LiveSDKWithUI.RoomEnterListener listener = LiveSDKWithUI.getEnterListener();
        if (listener != null) listener.onLoading();
        liveRoom = LiveSDK.enterRoom(getContext().getApplicationContext(), roomId, user.getNumber(), user.getName(),
                user.getAvatar(), user.getType(), "0", sign, new LPLaunchListener() {
                    @Override
                    public void onLaunchSteps(int step, int totalSteps, String msg) {
                    }

                    @Override
                    public void onItemStart(String msg) {
                    }

                    @Override
                    public void onItemFinish(String msg) {
                    }

                    @Override
                    public void onReconnectTimes(String msg, int times) {
                    }

                    @Override
                    public void onLaunchError(LPError error, String msg) {
                        if (listener != null) listener.onLoadingError((int) error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom room, String msg) {
                        liveRoom = room;
                        if (listener != null) listener.onLoadingComplete();
                    }
                });
    }

    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    /** Camera and microphone answers; no part of the room is waiting on one yet. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
        if (liveRoom != null) {
            liveRoom.quitRoom();
            liveRoom = null;
        }
    }
}
