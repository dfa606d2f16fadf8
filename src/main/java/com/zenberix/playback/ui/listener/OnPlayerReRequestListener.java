package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The video info must be asked for again (the host refreshes the params).
 */
public interface OnPlayerReRequestListener {
    void onReRequest(IVideoInfoParams params);
}
