/*
 * Builds a dialog fragment from a JSON object and video parameters. It receives the playback
 * callback as a weak reference, so the fragment never keeps that listener reachable on its own.
 */
package com.zenberix.playback.ui.listener;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.google.gson.JsonObject;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;

import java.lang.ref.WeakReference;

public interface IFrameOperationListener {
    BaseDialogFragment getIFrameFragment(JsonObject jsonObject,
                                         IVideoInfoParams videoInfoParams,
                                         WeakReference<DoPlaybackOperationListener> doPlaybackOperationListener);

}
