/*
 * A room server message that adds a microll_id to the base room message fields.
 */
package com.zenberix.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPRoomMicrollEndModel extends LPResRoomModel {

    @SerializedName("microll_id")
    public String microllId;
}
