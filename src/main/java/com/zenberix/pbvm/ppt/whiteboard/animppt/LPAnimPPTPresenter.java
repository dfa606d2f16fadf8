/*
 * Presenter behind the animated-PPT web view. It holds the view, the room, a concurrent string
 * cache and one room-server subscription. start() runs subscribeObservables(). destroy() disposes
 * the subscription, clears the cache and nulls every field, so no other call should follow it.
 */
package com.zenberix.pbvm.ppt.whiteboard.animppt;

import com.zenberix.pbvm.PBRoom;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {
    private LPAnimPPTContract.View view;

    /**
     * Concurrent map, so it can be touched from the JS bridge thread as well as the main thread.
     */
    private ConcurrentHashMap<String, String> cache;

    private PBRoom liveRoom;
    private Disposable subscriptionOfRoomServer;

    public LPAnimPPTPresenter(LPAnimPPTContract.View v, PBRoom room) {
        view = v;
        liveRoom = room;
        cache = new ConcurrentHashMap<>();
    }

    private void subscribeObservables() {
    }

    private void unSubscribeObservables() {
        LPRxUtils.unSubscribe(subscriptionOfRoomServer);
    }

    @Override
    public void onJSCallBack(final String data) {

    }

    /**
     * The cache is cleared before being nulled, and the subscription is disposed before the room
     * reference is dropped.
     */
    @Override
    public void destroy() {
        unSubscribeObservables();
        cache.clear();
        cache = null;
        liveRoom = null;
        view = null;
    }

    @Override
    public void start() {
        subscribeObservables();
    }
}
