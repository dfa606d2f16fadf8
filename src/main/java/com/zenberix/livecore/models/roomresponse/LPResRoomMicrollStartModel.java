/*
 * Gson model for a socket message that starts a microll, carrying its id and rolling type on top
 * of the shared base fields.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：接龙 开始
 */

public class LPResRoomMicrollStartModel extends LPResRoomModel {

    @SerializedName("microll_id")
    public String microllId;

    @SerializedName("rolling_type")
    public int rollingType;
}
