package com.zenberix.playback.ui.listener;

/**
 * The catalog button was tapped.
 */
public interface OnCatalogClickListener {
    void click();
}
