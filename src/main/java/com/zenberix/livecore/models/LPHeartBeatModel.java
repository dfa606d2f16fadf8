/*
 * Holds one heartbeat's user id, number and type, link type, up_or_down_link, audio_only and ls,
 * each under its @SerializedName key. userType and linkType are LPConstants enums, not raw ints.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

public class LPHeartBeatModel extends LPDataModel {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_type")
    public LPConstants.LPUserType userType;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("up_or_down_link")
    public int upOrDownLink;
    @SerializedName("audio_only")
    public boolean audioOnly;
    @SerializedName("ls")
    public String ls;
}
