package com.zenberix.livecore.wrapper.model;

/**
 * The XStream streams of one user that have arrived, and whether they were asked to play.
 */
public class LPXStreamAVArrivedModel {
    public boolean isAudioArrived;
    public String audioSsrc;
    public boolean isAudioPlayCalled;
    public boolean isVideoArrived;
    public String videoSsrc;
    public boolean isVideoPlayCalled;
}
