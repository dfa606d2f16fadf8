/*
 * Mic roll apply reply carrying a single order number.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomMicrollApplyModel extends LPResRoomModel {

    @SerializedName("order")
    public int order;
}
