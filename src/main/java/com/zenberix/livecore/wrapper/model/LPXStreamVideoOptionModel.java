package com.zenberix.livecore.wrapper.model;

/**
 * The options of a remote XStream video stream: where it shows ("full", "left", "right_top").
 */
public class LPXStreamVideoOptionModel {
    public String sourceLocation;
}
