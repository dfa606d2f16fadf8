package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The viewer leaves the playback, at position (seconds) of duration.
 */
public interface OnBackPressedListener {
    void onBackPressed(IVideoInfoParams params, int position, int duration);
}
