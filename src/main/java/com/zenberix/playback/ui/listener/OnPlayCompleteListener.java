package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * A video played to its end.
 */
public interface OnPlayCompleteListener {
    void onPlayComplete(IVideoInfoParams params);
}
