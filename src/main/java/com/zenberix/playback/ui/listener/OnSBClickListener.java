package com.zenberix.playback.ui.listener;

import com.zenberix.playback.model.PBDotModel;

/**
 * A dot on the seek bar was tapped: its index, its x position and the dot.
 */
public interface OnSBClickListener {
    void click(int index, float position, PBDotModel model);
}
