package com.zenberix.playback.ui.listener;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;

/**
 * The last video of the list is reached: the host may add more
 * (PlaybackView.updateVideoInfoParams).
 */
public interface OnAsyncLoadMoreDataListener {
    void onLoadMoreData(IVideoInfoParams current);
}
