/*
 * Connects the mark-list view to the playback controller, which it receives through setRouter and
 * casts to ControllerComponent for each call. Before setRouter, the list getters return new empty
 * lists and the other calls do nothing. Deletion runs asynchronously, and its result reaches the
 * view through PBDotDeleteListener; destroy clears the view so that late callbacks are dropped.
 * Statistics calls pass the controller's current playback position along with the mark type.
 */
package com.zenberix.playback.dotlist;

import com.zenberix.playback.ui.dotlist.PBDotListContract;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.LinkedList;
import java.util.List;

/**
 * @description ：打点列表
 */
public class PBDotListPresenter implements PBDotListContract.Presenter {

    private PBDotListContract.View view;

    //控制组件
    private IComponent routerListener;

    public PBDotListPresenter(PBDotListContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setRouter(BaseRouter router) {
        // A router that does not implement IComponent throws ClassCastException here.
        this.routerListener = (IComponent) router;
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public List<PBDotModel> getTutorsDotList() {
        if (routerListener != null) {
            return ((ControllerComponent) routerListener).getTutorsDotList();
        }
        return new LinkedList<>();

    }
    @Override
    public List<PBDotModel> getStuDotList() {
        if (routerListener != null) {
            return ((ControllerComponent) routerListener).getStuDotList();
        }
        return new LinkedList<>();
    }

    @Override
    public void seekTo(int pos) {
        if (routerListener != null) {
            ((ControllerComponent) routerListener).seekTo(pos);
        }
    }

    @Override
    public void seekTo(int pos, int markType) {
        if (routerListener != null) {
            ((ControllerComponent) routerListener).seekTo(pos);
            PBActionStatistics.getInstance().clickDotListToSeek(markType, ((ControllerComponent) routerListener).getCurrentPosition());
        }
    }
    @Override
    public void deleteDot(PBDotModel dotModel) {
        if (routerListener != null) {
            ((ControllerComponent) routerListener).deletePoint(dotModel, new PBDotDeleteListener() {
                @Override
                public void deleteFailed() {
                    if (null != view) {
                        view.deleteDotFailed();
                    }
                }

                @Override
                public void deleteSuccess() {
                    if (null != view) {
                        view.deleteDotSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void onEventReport(String eventId) {
        if (routerListener != null) {
            ((ControllerComponent) routerListener).onClickEvent(eventId);
        }
    }

    @Override
    public void onDismiss() {
        if (routerListener != null) {
            routerListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
        }
    }

    @Override
    public void deleteAction(int clickPos) {
        if (routerListener != null) {
            PBActionStatistics.getInstance().clickToDeleteDotList(clickPos, ((ControllerComponent) routerListener).getCurrentPosition());
        }
    }

    @Override
    public void deleteListOk(int clickPos) {
        if (routerListener != null) {
            PBActionStatistics.getInstance().clickToDeleteDotListOK(clickPos, ((ControllerComponent) routerListener).getCurrentPosition());
        }
    }
}
