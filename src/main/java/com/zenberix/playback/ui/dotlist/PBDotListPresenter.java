/*
 * Connects the dot-list view to the playback controller, reaching it through the router, which it
 * casts to IComponent and, for most calls, to ControllerComponent. Every call first checks that a
 * router has been set; before setRouter the lists come back as new empty lists and the other
 * actions do nothing. Deletion hands the controller a listener that reports success or failure
 * back to the view. destroy drops the view reference so delete results that arrive afterwards are
 * ignored.
 */
package com.zenberix.playback.ui.dotlist;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.LinkedList;
import java.util.List;

public class PBDotListPresenter implements PBDotListContract.Presenter {

    private PBDotListContract.View view;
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
        // The router must implement IComponent, or this cast throws ClassCastException; the list,
        // seek, delete and report methods also need it to be a ControllerComponent.
        this.routerListener = (IComponent) router;
    }

    @Override
    public void destroy() {
        this.view = null;
    }

    @Override
    public List<PBDotModel> getStuDotList() {
        if (routerListener != null) {
            return ((ControllerComponent) routerListener).getStuDotList();
        }
        // Returns a fresh empty list on each call, so adding to it changes nothing the fragment
        // reads later.
        return new LinkedList<>();
    }

    @Override
    public List<PBDotModel> getTutorsDotList() {
        if (routerListener != null) {
            return ((ControllerComponent) routerListener).getTutorsDotList();
        }
        return new LinkedList<>();
    }

    @Override
    public void seekTo(int position) {
        if (routerListener != null) {
            ((ControllerComponent) routerListener).seekTo(position);
        }
    }

    @Override
    public void onDismiss() {
        if (routerListener != null) {
            // Sends a fixed component event code with a bundle taken from BundlePool.
            routerListener.onComponentEvent(-80019,BundlePool.obtain());
        }
    }

    @Override
    public void deleteDot(PBDotModel dotModel) {
        if (routerListener != null) {
           ((ControllerComponent) routerListener).deletePoint(dotModel, new PBDotDeleteListener() {
               @Override
               public void deleteSuccess() {
                   // The view may have been cleared by destroy before this callback runs, so it is
                   // checked here.
                   if (view != null) {
                       view.deleteDotSuccess();
                   }
               }

               @Override
               public void deleteFailed() {
                   if (view != null){
                       view.deleteDotFailed();
                   }
               }
           });
        }
    }


    @Override
    public void seekTo(int time, int type) {
        if (routerListener!=null){
            ((ControllerComponent) routerListener).seekTo(time);

            // Reads the current position after the seek and records it with the mark type.
            PBActionStatistics.getInstance().clickDotListToSeek(type, ((ControllerComponent) routerListener).getCurrentPosition());
        }
    }

    @Override
    public void deleteAction(int dotType) {
        if (routerListener!=null){

            // Records a delete action together with the current playback position.
            PBActionStatistics.getInstance().clickToDeleteDotList(dotType, ((ControllerComponent) routerListener).getCurrentPosition());
        }
    }

    @Override
    public void deleteListOk(int dotType) {
        if (routerListener!=null){

            PBActionStatistics.getInstance().clickToDeleteDotListOK(dotType,((ControllerComponent) routerListener).getCurrentPosition());
        }
    }

    @Override
    public void onEventReport(String eventId) {
        // The event id is passed to the controller unchanged.
        if (routerListener!=null){
            ((ControllerComponent) routerListener).onClickEvent(eventId);
        }
    }
}
