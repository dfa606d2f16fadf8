/*
 * Callback interface for a live room that works in two directions: it receives events (connection
 * state, play lag, errors, captured audio buffers) and it supplies host-side data on request (CPU
 * and memory figures, session, lesson id, forbid time, emoji list).
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.models.LPExpressionModel;

import java.nio.ByteBuffer;
import java.util.List;

public interface OnLiveRoomListener {

    void onRoomConnectStateChange(LPConstants.RoomConnectState state);

    boolean isGsx();

    void onPlayLag(int audioFrames);

    void onError(LPError error);

    void iframeReport(String from);

    String getCPUUsage();

    String getCPUUsageSys();

    String getCPUUsageApp();

    String getMemoryInfo();

    String getSession();

    int getSendForbidTime();

    String getLessonId();

    List<LPExpressionModel> getEmoji();

    void onAudioRecordByteBuffer(ByteBuffer audioFrame);

    /**
     * An implementor must provide both audio overloads, the one without a type and the one with an
     * int type.
     */
    void onAudioRecordByteBuffer(ByteBuffer audioFrame, int type);
}
