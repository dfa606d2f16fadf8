// Stand-in for the XStream media engine's room callback (com.shijie.room.RoomCallback, native SDK): every method has an empty default.
package com.shijie.room;

import java.nio.ByteBuffer;

public interface RoomCallback {

    class UserVolume {
        public String uid;
        public int volume;

        public UserVolume(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    default void onLocalUserJoined() {}
    default void onLocalUserLeaved(Room.EngineErrorTypeT errorType) {}
    default void onLoginSuccessed() {}
    default void onRemoteUserJoined(String userId) {}
    default void onRemoteUserLeaved(String userId) {}
    default void onEvent(int type, String message) {}
    default void onError(String message, Room.EngineErrorTypeT errorType) {}
    default void onRemoteAudioSourceAdded(String userId, String streamId, String extra) {}
    default void onRemoteAudioSourceRemoved(String userId, String streamId) {}
    default void onRemoteVideoSourceAdded(String userId, String streamId, String extra) {}
    default void onRemoteVideoSourceRemoved(String userId, String streamId) {}
    default void onRemoteVideoResize(String userId, String streamId, int height, int width) {}
    default void onRemoteVideoStreamCreated(String userId, String streamId, String info) {}
    default void onRemoteVideoStreamUpdated(String userId, String streamId, String info) {}
    default void onRemoteVideoStreamRemoved(String userId, String streamId) {}
    default void onRemoteDataSourceAdded(String userId, String streamId, String label) {}
    default void onRemoteDataSourceRemoved(String userId, String streamId) {}
    default void onRemoteDataStreamCreated(String userId, String streamId, String label) {}
    default void onRemoteDataStreamRemoved(String userId, String streamId) {}
    default void onDataMessage(String userId, String streamId, String data) {}
    default void onFirstVideoFrameReceived(String userId, String streamId, String options) {}
    default void onUsersVolumeChanged(UserVolume[] usersVolume) {}
    default void onCallNeedRejoin() {}
    default void onSpeakingStatusChanged(String userId, boolean isSpeaking) {}
    default void onAudioFrameStereo(ByteBuffer buffer, int sampleRate, int channels, int samples) {}
    default void onStreamVideoFreezed(String sourceId, String streamId, int blockTime) {}
}
