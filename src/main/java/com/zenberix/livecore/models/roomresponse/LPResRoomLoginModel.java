/*
 * Room login reply: speak state, cumulative and current user counts, link type, both class switch
 * values, teacher_switchable and the tag stored as session.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

public class LPResRoomLoginModel extends LPResRoomModel {

    @SerializedName("speak_state")
    public LPConstants.LPSpeakState speakState;
    @SerializedName("accumulative_user_count")
    public int accumulativeUserCount;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("class_switch")
    public int switchClass;
    @SerializedName("class_switch_v2")
    public int switchClassV2;
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;

    @SerializedName("tag")
    public String session;

    /**
     * started and code carry no annotation, so Gson reads them from the keys started and code.
     */
    public boolean started;

    public int code;
}
