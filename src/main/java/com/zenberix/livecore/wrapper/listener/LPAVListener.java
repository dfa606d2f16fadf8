/*
 * Callbacks that a listener implements to hear about audio and video events: connect and play
 * failures, microphone and camera open failures, speech levels, connection info, recorded audio
 * buffers, playback lag, link switches and rendered frames.
 */
package com.zenberix.livecore.wrapper.listener;

import com.zenberix.livecore.context.LPConstants;

import java.nio.ByteBuffer;

public interface LPAVListener {
    void onAVConnectFailed(int rt);

    void onAVPlayFailed(int rt);

    void onOpenAudioRecordFailed(boolean isCaptured);

    void onOpenCameraFailed(boolean hasCamera);

    void onAVSpeechLevelReport(int speechLevel);

    void onConnectedReport(String connectInfo);

    void onAudioRecordByteBuffer(ByteBuffer buffer);

    /**
     * Overload of the previous callback that also passes a size with the buffer.
     */
    void onAudioRecordByteBuffer(ByteBuffer buffer, int size);

    void onPlayLag(int maxAudioLag, int maxVideoLag, int maxAvLag);

    void onXStreamPlayLag(int maxAudioLag);

    void onPlaySwitch(int ret, LPConstants.LPLinkType type, LPConstants.LPMediaType mediaType, int retVal);

    void onRenderVideoFrame(int size);
}
