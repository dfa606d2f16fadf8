/*
 * Minimal presenter for the settings dialog. The constructor registers itself on the view through
 * setPresenter, setRouter keeps the router as an IComponent, and destroy drops both references.
 */
package com.zenberix.playback.setting;

import com.zenberix.playback.ui.component.setting.SettingContract;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;

/**
 * 播放器视图设置界面
 */
public class SettingPresenter implements SettingContract.Presenter {


    /**
     * 弹出视图
     */
    public SettingContract.View view;

    /**
     * 路由用于与外部通信
     */
    private IComponent routerListener;

    /**
     * @param view 负责弹出视图的fragment
     */
    public SettingPresenter(SettingContract.View view) {
        this.view = view;
        // A null view is accepted, and then the presenter is not registered anywhere.
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void subscribe() {
        //暂无监听需要订阅
    }

    @Override
    public void unSubscribe() {
        //不需要实现
    }

    @Override
    public void destroy() {
        view = null;
        routerListener = null;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // A router that does not implement IComponent throws ClassCastException here.
        this.routerListener = (IComponent) router;
    }

    @Override
    public void onDismiss() {

    }
}
