package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

/**
 * speak_invite_req / speak_invite_res: the teacher invites a user to speak; invite 1 asks, 0
 * withdraws; the answer carries accept.
 */
public class LPSpeakInviteModel extends LPResRoomModel {

    @SerializedName("to")
    public String to;

    @SerializedName("invite")
    public int invite;

    @SerializedName("accept")
    public int accept;
}
