package com.valravia.android.zenberix_basesdk.mvp;

/**
 * A presenter: given its router, started (subscribe) when its view shows, stopped (unSubscribe)
 * when it goes, and destroyed with it.
 */
public interface BasePresenter {

    void setRouter(BaseRouter router);

    void subscribe();

    void unSubscribe();

    void destroy();
}
