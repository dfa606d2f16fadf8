package com.zenberix.playback.ui.listener;

import android.content.Context;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * The host's screen projection: the dialog to show for a projection icon.
 */
public interface OnProjectionScreenListener {
    BaseDialogFragment projectionScreenGuideIconClick(Context context, int type);
}
