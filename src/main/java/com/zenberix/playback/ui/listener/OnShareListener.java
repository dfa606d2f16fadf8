package com.zenberix.playback.ui.listener;

import android.content.Context;

import java.util.List;

/**
 * The host's share: the channels offered (their names) and the one chosen.
 */
public interface OnShareListener {
    List<String> getShareList();

    void onShareClicked(Context context, int index);
}
