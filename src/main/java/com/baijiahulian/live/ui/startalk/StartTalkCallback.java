/*
 * Receives audio samples, publish-stop events and audio-attach changes from a talk session.
 */
package com.baijiahulian.live.ui.startalk;

public interface StartTalkCallback {
    void onAudioData(byte[] data);

    void onPublishStopped();

    void onAudioAttachChanged(boolean key);
}
