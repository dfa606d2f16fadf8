/*
 * Holds a replay buffer of debug strings pushed through notifyHubbleDataAdded and hands it, plus
 * the room server's all-notify replay subject, to a debug view; destory completes the buffer.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.viewmodels.DebugVM;

import io.reactivex.subjects.ReplaySubject;

public class LPDebugViewModel extends LPBaseViewModel implements DebugVM {

    // 调试信息
    private ReplaySubject<String> publishHubbleData;

    public LPDebugViewModel(LPSDKContext lpContext) {
        super(lpContext);
        initObservables();
    }

    public void initObservables() {
        //发布调试框的hubble数据
        publishHubbleData = ReplaySubject.createWithSize(100);
    }

    @Override
    public ReplaySubject<String> getObservableOfHubbleData() {
        return publishHubbleData;
    }

    @Override
    public ReplaySubject<String> getReplaySubjectOfAllNotify() {
        return getLPSDKContext().getRoomServer().getObservableOfAllNotify();
    }

    @Override
    public synchronized void notifyHubbleDataAdded(String data) {
        publishHubbleData.onNext(data);
    }

    public void unSubscribeObservers() {
        publishHubbleData.onComplete();
    }

    @Override
    public void destory() {
        unSubscribeObservers();
    }
}
