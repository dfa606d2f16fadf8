/*
 * Read-only access to playback state: position, duration, rate, buffering, status, custom
 * parameters and remaining video size. Callers can query it without driving the player.
 */
package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

/**
 * <p>
 * Description: 播放器状态获取接口, 只能用于getter
 * <p>
 */

public interface PlayerStatusGetter {

    int getCurrentPosition();

    int getDuration();

    float getPlayRate();

    CustomParams getCustomInfo();

    boolean isInitialized();

    boolean isPlaying();

    PlayerStatus getPlayerStatus();

    int getBufferPercentage();

    boolean isPlayLocalVideo();

    long getSurplusVideoSize();

}
