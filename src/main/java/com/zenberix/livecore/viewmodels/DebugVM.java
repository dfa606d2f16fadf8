package com.zenberix.livecore.viewmodels;

import g.c.d0.c_2;

public interface DebugVM {
    /**
     * Returns the same c_2 type as getReplaySubjectOfAllNotify.
     */
    c_2<String> getObservableOfHubbleData();

    void notifyHubbleDataAdded(String data);

    c_2<String> getReplaySubjectOfAllNotify();

    void destory();
}
