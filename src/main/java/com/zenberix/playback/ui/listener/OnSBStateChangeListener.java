/*
 * Mirrors the three callbacks of SeekBar.OnSeekBarChangeListener, so one can forward to the other.
 */
package com.zenberix.playback.ui.listener;

import android.widget.SeekBar;

/**
 * The seek bar's progress and touches.
 */
public interface OnSBStateChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
