/*
 * subscribe starts the launch, at most once per instance. Its callbacks reach the loading view and
 * the LiveActivity router only while those references are set. After destroy clears them, a late
 * callback still tells the host listener but touches no screen. setRouter must run before the
 * launch ends; otherwise success and error stop after notifying the host.
 */
package com.baijiahulian.live.ui.loading;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.models.imodels.IUserModel;

/**
 * Enters the room while the loading view shows: the launch steps move its progress, success hands
 * the room to the screen (onLiveRoomReady, then onRoomStateChanged builds the room's parts), and a
 * launch error (wrong sign, a room server that refuses) is shown by the loading view. The host's
 * RoomEnterListener hears each of these.
 */
public class LoadingPresenterImpl implements BasePresenter {

    private LoadingFragment view;
    private LiveActivity router;
    private final long roomId;
    private final String sign;
    private final String roomCode;
    private final IUserModel user;
    private LiveRoom liveRoom;
    /**
     * This is set before enterRoom, so a second subscribe, for example from a recreated view, does
     * not enter the room again.
     */
    private boolean launched;

    public LoadingPresenterImpl(LoadingFragment view, long roomId, String sign, String roomCode, IUserModel user) {
        this.view = view;
        this.roomId = roomId;
        this.sign = sign;
        this.roomCode = roomCode;
        this.user = user;
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.router = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        if (launched) return;
        launched = true;
        final LiveSDKWithUI.RoomEnterListener listener = LiveSDKWithUI.getEnterListener();
        if (listener != null) listener.onLoading();
        // The listener passed here is the only way progress, success and errors come back.
        liveRoom = LiveSDK.enterRoom(view.getContext().getApplicationContext(), roomId, user.getNumber(), user.getName(),
                user.getAvatar(), user.getType(), "0", sign, new LPLaunchListener() {
                    @Override
                    public void onLaunchSteps(int step, int totalSteps, String msg) {
                        // view is checked because destroy may already have cleared it.
                        if (view != null) view.showProgress(step, totalSteps, msg);
                    }

                    @Override
                    public void onItemStart(String msg) {
                    }

                    @Override
                    public void onItemFinish(String msg) {
                    }

                    @Override
                    public void onReconnectTimes(String msg, int times) {
                        // -1 and -1 make LoadingFragment.showProgress leave the bar unchanged and
                        // show only the reconnect message.
                        if (view != null) view.showProgress(-1, -1, msg);
                    }

                    @Override
                    public void onLaunchError(LPError error, String msg) {
                        // The host listener hears the error first, even after destroy.
                        if (listener != null) listener.onLoadingError((int) error.getCode(), error.getMessage());
                        // Without a router the error is neither reported to the screen nor shown
                        // in the loading view.
                        if (router == null) return;
                        router.onLiveError(error);
                        if (view != null) view.showError(error.getMessage());
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom room, String msg) {
                        if (listener != null) listener.onLoadingComplete();
                        if (router == null) return;
                        router.onLiveRoomReady(room);
                        // The room is handed over first, because the state change then builds the
                        // room's parts from it.
                        router.onRoomStateChanged();
                    }
                });
    }

    /** The screen leaves the room (a failed launch, or the user's exit from the loading view). */
    public void exit() {
        if (router != null) router.exitActivity();
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {
        // Clearing these stops pending launch callbacks from reaching a finished screen.
        view = null;
        router = null;
    }
}
