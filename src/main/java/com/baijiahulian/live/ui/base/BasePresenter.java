package com.baijiahulian.live.ui.base;

/**
 * A presenter of the interactive room's parts: started when its part shows, destroyed with it;
 * a presenter that needs neither leaves them.
 */
public interface BasePresenter {
    default void subscribe() {
    }

    default void destroy() {
    }
}
