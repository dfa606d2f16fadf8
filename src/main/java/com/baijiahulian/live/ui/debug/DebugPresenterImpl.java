/*
 * Finds the teacher's entry in the live room's speak queue on subscribe and pushes that entry's
 * video codec to the debug view. setRouter must run before subscribe, because every lookup goes
 * through the router. The other lifecycle calls do nothing.
 */
package com.baijiahulian.live.ui.debug;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.models.imodels.IMediaModel;

public class DebugPresenterImpl implements DebugPresenter {
    private LiveActivity router;
    private DebugView view;

    public DebugPresenterImpl(DebugView view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // A router that is not a LiveActivity fails here with ClassCastException.
        this.router = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        LiveRoomUtils.checkLiveRoom(router);
        IMediaModel mediaModel = findTeacherMedia();
        // If there is no teacher, or no matching queue entry, the view keeps whatever label it
        // already shows.
        if (mediaModel != null) {
            view.updateVideoCodec(mediaModel.getVideoCodec());
        }
    }

    /**
     * Returns the first queue entry whose user id equals the teacher's, or null.
     */
    private IMediaModel findTeacherMedia() {
        if (router.getLiveRoom().getTeacherUser() == null) {
            return null;
        }
        for (IMediaModel mediaModel : router.getLiveRoom().getSpeakQueueVM().getSpeakQueueList()) {
            if (mediaModel.getUser().getUserId().equals(router.getLiveRoom().getTeacherUser().getUserId())) {
                return mediaModel;
            }
        }
        return null;
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }
}
