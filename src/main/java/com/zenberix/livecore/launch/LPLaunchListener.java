package com.zenberix.livecore.launch;

import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;

/**
 * Progress of entering a room: each launch step, reconnects, and the end (success or error).
 */
public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalSteps, String msg);

    void onItemStart(String msg);

    void onItemFinish(String msg);

    void onReconnectTimes(String msg, int times);

    void onLaunchError(LPError error, String msg);

    void onLaunchSuccess(LiveRoom liveRoom, String msg);
}
