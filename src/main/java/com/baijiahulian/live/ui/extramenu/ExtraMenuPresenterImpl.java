/*
 * Applies TCP or UDP link-type changes to the live room's recorder and player and reports each
 * outcome back to the view. setRouter must run before subscribe or any switch, since it takes the
 * activity and fetches the recorder and player from its live room. subscribe then pushes the
 * current link types to the view so that the buttons start in the right state. destroy clears
 * every held reference.
 */
package com.baijiahulian.live.ui.extramenu;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

import java.util.HashMap;

/**
 * 额外的菜单
 **/
public class ExtraMenuPresenterImpl implements ExtraMenuPresenter {
    private ExtraMenuView view;
    private LPRecorder recorder;
    private LPPlayer player;
    private LiveActivity activity;

    public ExtraMenuPresenterImpl(ExtraMenuView view) {
        this.view = view;
    }

    @Override
    public void commonClick(String info_type) {
        // Reporting is skipped without an activity or live room; info_type passes straight
        // through, and live_type is always "0".
        if(activity != null && activity.getLiveRoom() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("info_type", info_type);
            map.put("live_type", "0");
            activity.getLiveRoom().commonClickReport(map);
        }
    }

    @Override
    public void destroy() {
        recorder = null;
        activity = null;
        player = null;
        view = null;
    }

    @Override
    public void switchRecorderToTcp() {
        // The boolean from setLinkType decides the callback: success shows the new mode, failure
        // leaves the buttons as they were and shows an error.
        if (recorder.setLinkType(LPConstants.LPLinkType.TCP)) {
            view.showRecorderTcp();
        } else {
            view.showLinkError();
        }

    }

    @Override
    public void switchRecorderToUdp() {
        if (recorder.setLinkType(LPConstants.LPLinkType.UDP)) {
            view.showRecorderUdp();
        } else {
            view.showLinkError();
        }
    }

    @Override
    public void switchPlayerToUdp() {
        if (player.setLinkType(LPConstants.LPLinkType.UDP)) {
            view.showPlayerUdp();
        } else {
            view.showLinkError();
        }
    }

    @Override
    public void switchPlayerToTcp() {
        if (player.setLinkType(LPConstants.LPLinkType.TCP)) {
            view.showPlayerTcp();
        } else {
            view.showLinkError();
        }
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router is cast to LiveActivity, so it must be one, and its live room must already
        // exist for the two lookups below.
        this.activity = (LiveActivity) router;
        recorder = activity.getLiveRoom().getRecorder();
        player = activity.getLiveRoom().getPlayer();
    }

    @Override
    public void subscribe() {
        LiveRoomUtils.attach(activity);
        // Any link type other than TCP is shown as UDP, for both the recorder and the player.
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
    }

    @Override
    public void unSubscribe() {

    }
}
