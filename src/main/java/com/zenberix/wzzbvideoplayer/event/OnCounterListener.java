/*
 * Callback told when a counter updates and when its seconds update.
 */
package com.zenberix.wzzbvideoplayer.event;

public interface OnCounterListener {
    void onCounterUpdated();
    void onSecondUpdated();
}
