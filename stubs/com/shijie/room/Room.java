// Stand-in for the XStream media engine's room (com.shijie.room.Room, native SDK): keeps the joined state and the local streams, fires RoomCallback on join/leave.
package com.shijie.room;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Room {

    public enum EngineErrorTypeT { ENGINE_ERROR_NONE, ENGINE_ERROR_NETWORK, ENGINE_ERROR_LOGIN, ENGINE_ERROR_KICKED, ENGINE_ERROR_UNKNOWN }

    public enum ClientRole { CLIENT_ROLE_UNKNOWN, CLIENT_ROLE_VIEWER, CLIENT_ROLE_ATTENDEE, CLIENT_ROLE_COHOST }

    public static class Profile {
        public int videoWidth = 320;
        public int videoHeight = 240;
        public int sendMaxBitrate;
        public int keyFrameInterval;
        public int participantsNumber;
        public int spatialLayers = 1;
        public int temporalLayers = 1;
        public boolean enableAdaptiveResolution;
        public boolean autoRequestStream;
        public String externalJsonConfig = "";
        public String serverAddress;
        public String userNumber;
        public String dataChannelTemplatePath;
        public ClientRole clientRole = ClientRole.CLIENT_ROLE_VIEWER;
    }

    private RoomCallback callback;
    private String roomId;
    private String userId;
    private Profile profile;
    private boolean joined;
    private boolean localVideo, localAudio, micMuted, videoMuted, remoteAudioMuted;
    private final List<String> requestedStreams = new ArrayList<>();

    public Room(Context context, long nativeInstance) {
    }

    public void attachCallback(RoomCallback callback) { this.callback = callback; }

    public void detachCallback() { this.callback = null; }

    /**
     * No connection is made here: serverAddress and appKey are ignored, the call always returns 0,
     * and onLoginSuccessed then onLocalUserJoined run before it returns, so this stub never
     * reports a failed join.
     */
    public int joinRoom(String roomId, String userId, Profile profile, String appKey) {
        this.roomId = roomId;
        this.userId = userId;
        this.profile = profile;
        this.joined = true;
        if (callback != null) {
            callback.onLoginSuccessed();
            callback.onLocalUserJoined();
        }
        return 0;
    }

    public int leaveRoom() {
        if (joined && callback != null) callback.onLocalUserLeaved(EngineErrorTypeT.ENGINE_ERROR_NONE);
        joined = false;
        localVideo = localAudio = false;
        requestedStreams.clear();
        return 0;
    }

    public void destroy() { callback = null; joined = false; }

    public boolean isJoined() { return joined; }
    public String getRoomId() { return roomId; }
    public String getUserId() { return userId; }
    public Profile getProfile() { return profile; }
    public boolean isLocalVideoPublished() { return localVideo; }
    public boolean isLocalAudioPublished() { return localAudio; }
    public List<String> getRequestedStreams() { return requestedStreams; }

    public int addLocalDefaultVideoStream() { localVideo = true; return 0; }
    public int removeLocalDefaultVideoStream() { localVideo = false; return 0; }
    public int addLocalDefaultAudioStream(String option) { localAudio = true; return 0; }
    public int removeLocalDefaultAudioStream() { localAudio = false; return 0; }
    public int requestAudioStream(String streamId) { requestedStreams.add(streamId); return 0; }
    public int requestVideoStream(String streamId) { requestedStreams.add(streamId); return 0; }
    public int requestVideoStreamWidthScale(String streamId, float widthScale, float heightScale) { requestedStreams.add(streamId); return 0; }
    public int rejectAudioStream(String streamId) { requestedStreams.remove(streamId); return 0; }
    public int rejectVideoStream(String streamId) { requestedStreams.remove(streamId); return 0; }
    public void muteMicrophone() { micMuted = true; }
    public void unMuteMicrophone() { micMuted = false; }
    public void muteVideo() { videoMuted = true; }
    public void unMuteVideo() { videoMuted = false; }
    public void muteAllRemoteAudio() { remoteAudioMuted = true; }
    public void unMuteAllRemoteAudio() { remoteAudioMuted = false; }
    public boolean isMicrophoneMuted() { return micMuted; }
    public void startVolumeMonitor(int intervalMs) {}
    public void stopVolumeMonitor() {}
    public void setAudioSendMaxBitrate(int bitrate) {}
    public void setVideoSendMaxBitrate(int bitrate) {}
    public void setResolution(int width, int height, int frameRate, boolean adapt) {}
    public void switchClientRole(ClientRole role) { if (profile != null) profile.clientRole = role; }
    /**
     * Both reports are a fixed empty JSON object in this stub, whatever streams are requested or
     * published.
     */
    public String GetStreamStatus() { return "{}"; }
    public String getReportInfo() { return "{}"; }
}
