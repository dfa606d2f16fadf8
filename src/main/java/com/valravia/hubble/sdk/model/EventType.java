package com.valravia.hubble.sdk.model;

/**
 * The kind of an event; its type is what the collector files the event under.
 */
public enum EventType {
    CLICK("click"), PAGE("page"), PLAY("play"), SHOW("show");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
