/*
 * Gson model for a roll call message, with its duration as an int.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：点名
 */

public class LPRoomRollCallModel extends LPResRoomModel {

    @SerializedName("duration")
    public int duration;
}
