/*
 * A one-method callback that hands the listener the params of the current video.
 */
package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The video now played.
 */
public interface OnPlayCurrListener {
    void onCurrParams(IVideoInfoParams params);
}
