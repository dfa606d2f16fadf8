package com.baijiahulian.live.ui.interactive;

import com.zenberix.livecore.context.LiveRoom;

/**
 * The interactive room as its components see it: the room, and what the controller and the chat
 * ask of the screen (new chat input, the notice, links, the user's own media, the layout).
 */
public interface InteractiveRouter {

    LiveRoom getLiveRoom();

    void openUrl(String url);

    void showNewChat(int x, int y);

    void showProperty();

    /** The user's own camera and microphone as the controller's buttons show them. */
    void updateMediaState(boolean videoOn, boolean audioOn);

    void onLayoutToggled();

    void onLayoutOpen();

    void onLayoutClose();

    void changeLayout();
}
