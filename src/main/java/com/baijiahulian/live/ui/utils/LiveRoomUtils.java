package com.baijiahulian.live.ui.utils;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;

/**
 * Preconditions of the room's parts: a part works only with its presenter set and its screen in
 * a room; otherwise it fails at once with the reason, not later with a bare NullPointerException.
 */
public class LiveRoomUtils {

    public static void checkLiveRoom(Object presenter) {
        if (presenter == null) {
            throw new IllegalStateException("the room part has no presenter: bind it before it shows");
        }
    }

    public static void attach(LiveActivity activity) {
        if (activity == null || activity.getLiveRoom() == null) {
            throw new IllegalStateException("the room part is not attached to a screen in a room");
        }
    }

    public static void beforeSendMessage(InteractiveRouter router) {
        if (router == null || router.getLiveRoom() == null) {
            throw new IllegalStateException("the chat input is not attached to a room");
        }
    }
}
