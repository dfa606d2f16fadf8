package com.zenberix.livecore.wrapper.impl;

/**
 * How a remote XStream video shows: one full view, or split into the left and right-top parts.
 */
enum LPXStreamPlayerViewType {
    VIEW_TYPE_FULL, VIEW_TYPE_SPLIT
}
