/*
 * Defines the two halves of the playback screen's presenter–view pair. The presenter holds the
 * list of video params and the current pick, and moves between items. The view enters the room for
 * the picked item and reports the player position.
 */
package com.zenberix.playback.ui.widget.playback;

import android.os.Bundle;

import com.zenberix.pbvm.PBRoom;
import com.zenberix.playback.ui.activity.mvp.BasePresenter;
import com.zenberix.playback.ui.activity.mvp.BaseView;
import com.zenberix.playback.ui.listener.PlaybackRouterListener;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;

import java.util.List;

public class PlayBackViewContract {

    interface Presenter extends BasePresenter {

        void setRouterListener(PlaybackRouterListener routerListener);

        String getEntityNumber();

        void clearChat();

        IVideoInfoParams getCurrentParams();

        boolean isHavePre();

        boolean isHaveNext();

        /**
         * Must run before startLoad, because the implementing presenter's startLoad throws when no
         * list was set.
         */
        void initVideoInfoParams(List<IVideoInfoParams> videoInfoParamsList);

        void doPlayNext();

        void doPlaySelect(String entityNumber);

        void doPlayPrevious();

        void doPlaySession(String sessionID);

        void exit();

        void startLoad();

    }

    interface View extends BaseView<Presenter> {
        /**
         * Called by the presenter before it changes the current item, with the outgoing params and
         * the player position.
         */
        void onPlaySwitch(IVideoInfoParams params, int currentPosition);

        int getCurrPos();

        void clearChat();

        IVideoInfoParams getCurrVideoInfo();

        void enterRoom(IVideoInfoParams params);

        PBRoom getPBRoom();

        void onEvent(int event, Bundle bundle);

        void onPlayEvent(int eventCode, Bundle bundle);
    }
}
