package com.baijiahulian.live.ui;

/**
 * The room screen's components. Declaration order is the z-order: ComponentContainer keeps its
 * children sorted by ordinal.
 */
public enum ComponentKey {
    SPEAK_COMPONENT,
    CONTROLLER_COMPONENT,
    CHAT_COMPONENT,
    LOADING_COMPONENT
}
