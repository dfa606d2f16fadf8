/*
 * Brush permission reply: the granted user ids from grant_users, held in the field named order.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomBrushAuthInfo extends LPResRoomModel {

    @SerializedName("grant_users")
    public List<String> order;
}
