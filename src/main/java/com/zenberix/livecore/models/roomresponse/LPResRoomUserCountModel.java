/*
 * Gson model for room user counts, holding the current count and an accumulated count as plain
 * ints.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：用户数据
 */

public class LPResRoomUserCountModel extends LPResRoomModel {

    @SerializedName("accumulative_user_count")
    public int accumulativeUserCount;

    @SerializedName("user_count")
    public int userCount;
}
