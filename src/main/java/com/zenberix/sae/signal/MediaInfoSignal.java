/*
 * A replayed signal extended with a user id and that user's audio and video flags. The constructor
 * fills only the base fields, so these start as null and false until their setters run.
 */
package com.zenberix.sae.signal;

public class MediaInfoSignal extends Signal {
    private String userId;
    private boolean audioOn;
    private boolean videoOn;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public MediaInfoSignal(String content, int time, String type) {
        super(content, time, type);
    }
}
