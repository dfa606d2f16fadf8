/*
 * Media control notice exposed as IMediaControlModel: either a target user or all users, plus
 * audio and video flags and a speak state.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPResRoomMediaControlModel extends LPResRoomModel implements IMediaControlModel {

    @SerializedName("all")
    public boolean is_all;
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("audio_on")
    public boolean audio_on;
    @SerializedName("video_on")
    public boolean video_on;
    @SerializedName("speak_state")
    public int speak_state;

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isAll() {
        return is_all;
    }

    @Override
    public boolean isAudioOn() {
        return audio_on;
    }

    @Override
    public boolean isVideoOn() {
        return video_on;
    }

    /**
     * True only when speak_state is 0, which is also its value if the key is missing. A value of
     * 1, or any other number, gives false.
     */
    @Override
    public boolean isApplyAgreed() {
        return speak_state == 0;
    }
}
