/*
 * Pairs a player view with two flags, both false at construction.
 */
package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.wrapper.impl.LPPlayerView;

public class LPXStream {
    public LPPlayerView view;
    public boolean isRemove = false;
    public boolean isBind = false;
}
