/*
 * Mic roll order update: an order position and a total count.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomMicrollOrderUpdate extends LPResRoomModel {
    @SerializedName("order")
    public int order;

    @SerializedName("total")
    public int total;
}
