package com.zenberix.playback.ui.listener;

/**
 * A touch landed outside the child views.
 */
public interface ChildOutSideClickListener {
    void outSideClick();
}
