package com.zenberix.livecore.viewmodels;

import io.reactivex.subjects.ReplaySubject;

public interface DebugVM {
    /**
     * Returns the same ReplaySubject type as getReplaySubjectOfAllNotify.
     */
    ReplaySubject<String> getObservableOfHubbleData();

    void notifyHubbleDataAdded(String data);

    ReplaySubject<String> getReplaySubjectOfAllNotify();

    void destory();
}
