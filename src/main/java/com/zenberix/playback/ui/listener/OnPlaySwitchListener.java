package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The viewer switches to another video.
 */
public interface OnPlaySwitchListener {
    void onSwitch(IVideoInfoParams params);
}
