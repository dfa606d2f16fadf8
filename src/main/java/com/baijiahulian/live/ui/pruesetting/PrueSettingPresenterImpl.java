/*
 * Applies the dialog's choices to the live room's recorder and player and reports the outcome back
 * to the view. setRouter must run first, because it fetches the recorder and player from the
 * activity that subscribe and every set* method use. destroy clears all references, so no call may
 * follow it.
 */
package com.baijiahulian.live.ui.pruesetting;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

public class PrueSettingPresenterImpl implements PrueSettingPresenter {
    /**
     * The view receives every result; it is set once in the constructor and cleared by destroy.
     */
    private PrueSettingView view;
    private LiveActivity activity;

    private LPRecorder recorder;
    private LPPlayer player;

    public PrueSettingPresenterImpl(PrueSettingView view) {
        this.view = view;
    }

    @Override
    public void destroy() {
        recorder = null;
        activity = null;
        player = null;
        view = null;
    }

    /**
     * Pushes the current recorder and player link types and the recorder's video definition to the
     * view. Any link type other than TCP is shown as UDP.
     */
    @Override
    public void subscribe() {
        LiveRoomUtils.attach(activity);
        if (recorder.getLinkType() == LPConstants.LPLinkType.TCP) {
            view.showRecorderTcp();
        } else {
            view.showRecorderUdp();
        }
        if (player.getLinkType() == LPConstants.LPLinkType.TCP) {
            view.showPlayerTcp();
        } else {
            view.showPlayerUdp();
        }
        view.showResolution(recorder.getVideoDefinition());
    }

    @Override
    public void setRecorderUdp() {
        // setLinkType reports success as a boolean; on failure the view keeps its old selection
        // and only shows the failure toast.
        if (recorder.setLinkType(LPConstants.LPLinkType.UDP)) {
            view.showRecorderUdp();
        } else {
            view.showLinkFailure();
        }
    }

    @Override
    public void setPlayerTcp() {
        if (player.setLinkType(LPConstants.LPLinkType.TCP)) {
            view.showPlayerTcp();
        } else {
            view.showLinkFailure();
        }
    }

    @Override
    public void setPlayerUdp() {
        if (player.setLinkType(LPConstants.LPLinkType.UDP)) {
            view.showPlayerUdp();
        } else {
            view.showLinkFailure();
        }
    }

    @Override
    public void setRecorderTcp() {
        if (recorder.setLinkType(LPConstants.LPLinkType.TCP)) {
            view.showRecorderTcp();
        } else {
            view.showLinkFailure();
        }
    }

    /**
     * The resolution change is not checked for success, so the view always shows the requested
     * value.
     */
    @Override
    public void setResolution(LPConstants.LPResolutionType resolutionType) {
        recorder.setCaptureVideoDefinition(resolutionType);
        view.showResolution(resolutionType);
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveActivity, or the cast throws ClassCastException.
        activity = (LiveActivity) router;
        recorder = activity.getLiveRoom().getRecorder();
        player = activity.getLiveRoom().getPlayer();
    }

    @Override
    public void unSubscribe() {

    }
}
