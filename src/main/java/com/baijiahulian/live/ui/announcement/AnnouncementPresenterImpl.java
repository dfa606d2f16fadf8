/*
 * Bridges the room's announcement stream to the announcement dialog. subscribe listens for
 * announcement changes on the main thread and then asks the room for the current one, getRoomKey
 * names the preference slot, and destroy drops both references.
 */
package com.baijiahulian.live.ui.announcement;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Fetches the room's announcement for the announcement dialog and follows its changes.
 */
public class AnnouncementPresenterImpl implements BasePresenter {

    private AnnouncementZFragment view;
    private LiveActivity router;
    private Disposable subscription;

    public AnnouncementPresenterImpl(AnnouncementZFragment view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveActivity, otherwise the cast throws ClassCastException;
        // setRouter has to run before subscribe, which reads it.
        this.router = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        subscription = router.getLiveRoom().getObservableOfAnnouncementChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IAnnouncementModel>() {
                    @Override
                    public void call(IAnnouncementModel model) {
                        // view is cleared by destroy, so an event arriving after that is dropped.
                        if (view != null) view.showAnnouncement(model.getContent(), model.getLink());
                    }
                });
        // Requested only after the subscription exists, so the reply is delivered to a listener
        // that is already in place.
        router.getLiveRoom().requestAnnouncement();
    }

    /** The key under which the room's last seen announcement is kept (the controller's dot). */
    public String getRoomKey() {
        return String.valueOf(router.getLiveRoom().getRoomId());
    }

    @Override
    public void unSubscribe() {
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
    }

    @Override
    public void destroy() {
        unSubscribe();
        view = null;
        router = null;
    }
}
