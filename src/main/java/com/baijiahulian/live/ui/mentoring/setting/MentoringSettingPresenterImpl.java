/*
 * Presenter for the mentoring settings view whose only state is the router, cast to LiveActivity
 * in setRouter and cleared in destroy. The view passed to the constructor is not stored. subscribe
 * and unSubscribe do nothing.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

/**
 * MentoringSettingView 的具体处理
 */
public class MentoringSettingPresenterImpl implements MentoringSettingPresenter {

    private LiveActivity activity;
    public MentoringSettingPresenterImpl(MentoringSettingView view) {}

    @Override
    public void destroy() {
        activity = null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRouter(BaseRouter baseRouter) {
        // Throws ClassCastException if the router is not a LiveActivity.
        activity = (LiveActivity) baseRouter;
    }

}
