// Stand-in for the native live player library (com.ixtavan.wenzaizhibo.liveplayer.LivePlayer, a native UDP/TCP
// audio-video player and publisher, not to be had here): keeps the publish/attach state and plays nothing; a stream
// played into a view reports its first frame.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class LivePlayer {

    public interface LivePlayerListener {
        void onAudioRecordByteBuffer(ByteBuffer pcmBuffer);
        void onAVConnectFailed(int nErrorCode);
        void onAVConnectSuccess(int nUserId);
        void onAVPlayFailed(int nErrorCode);
        void onAVPlayLag(int videoLevel, int audioLevel, int nType);
        void onAVPlayReStart(int nUserId);
        void onAVPlaySuccess(int nUserId);
        void onAVPlaySwitch(int state);
        void onAVSpeechLevelReport(int level);
        void onAVSpeechOutLevelReport(int uid, int lastSpeakVolume);
        void onOpenCameraFailed(boolean isFailed);
        void onOpenCameraSuccess();
        void onOpenAudioRecordFailed(boolean isFailed);
        void onOpenAudioRecordSuccess();
        void onRenderVideoFrame(int nUserId);
        void onStreamVideoSizeChanged(int nVideoWidth, int nVideoHeight, int nStreamType);
    }

    private static JSONObject parameter;

    private LivePlayerListener listener;
    private int localUserId;
    private boolean publishing, audioAttached, videoAttached, frontCamera = true;
    private int captureDefinition = 1;
    private View localPreview;
    private final Set<Integer> playing = new HashSet<>();

    public LivePlayer(Context context, boolean lagReport) {
    }

    public static void setParameter(JSONObject json) {
        parameter = json;
    }

    public void setLivePlayerListener(LivePlayerListener listener) { this.listener = listener; }
    public void setLocalUserId(int userId) { this.localUserId = userId; }
    public void setLocalPreview(View view) { this.localPreview = view; }

    public void publishAV(String url, int userId, String streamName) {
        publishing = true;
        if (listener != null) listener.onAVConnectSuccess(userId);
    }

    public void publishAVClose() {
        publishing = false;
        audioAttached = videoAttached = false;
    }

    public boolean isPublishing() { return publishing; }

    public void attachAudio() {
        audioAttached = true;
        if (listener != null) listener.onOpenAudioRecordSuccess();
    }

    public void attachVideo() {
        videoAttached = true;
        if (listener != null) listener.onOpenCameraSuccess();
    }

    public void detachAudio() { audioAttached = false; }
    public void detachVideo() { videoAttached = false; }
    public boolean isAudioAttached() { return audioAttached; }
    public boolean isVideoAttached() { return videoAttached; }
    public void switchCamera() { frontCamera = !frontCamera; }
    public void setBeautyLevel(int level) {}
    public void setFlashLightStatus(boolean on) {}
    public void setCaptureVideoDefinition(int definition) { captureDefinition = definition; }
    public int getVideoWidth() { return captureDefinition == 2 ? 640 : 320; }
    public int getVideoHeight() { return captureDefinition == 2 ? 480 : 240; }

    public int playAV(String url, int userId, View view) {
        playing.add(userId);
        if (listener != null) listener.onAVPlaySuccess(userId);
        // played into a view: the stream's first frame comes at once (at a placeholder size)
        if (listener != null && view != null) listener.onStreamVideoSizeChanged(320, 240, userId);
        return 0;
    }

    public void playAVClose(int userId) { playing.remove(userId); }
    public boolean isPlaying(int userId) { return playing.contains(userId); }
    public LivePlayerInfo getStreamInfo(int streamId) { return new LivePlayerInfo(); }
    public int getInitBuffer() { return 0; }
    public int getFrameRate(int streamId) { return 0; }

    public void release() {
        listener = null;
        publishing = false;
        playing.clear();
    }
}
