/*
 * Room message carrying a user and that user's audio and video on flags, exposed through the
 * IMediaModel getters.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPMediaModel extends LPResRoomModel implements IMediaModel {
    @SerializedName(value = "audio_on")
    public boolean audioOn;
    @SerializedName(value = "video_on")
    public boolean videoOn;

    /**
     * Has no SerializedName, so it binds under the key "user".
     */
    public LPUserModel user;

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }
}
