package com.baijiahulian.live.ui.interactive;

import com.zenberix.livecore.context.LiveRoom;

/**
 * The interactive room screen as its components and presenters see it.
 */
public interface InteractiveRouter {

    LiveRoom getLiveRoom();

    void openUrl(String url);

    void showNewChat(int x, int y);

    void showProperty();

    void updateMediaState(boolean videoOn, boolean audioOn);

    void onLayoutToggled();

    void onLayoutOpen();

    void onLayoutClose();

    void changeLayout();
}
