/*
 * Gson model for a speak request, with the requesting user read from the from key.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：学生申请连麦通知
 */

public class LPResRoomStuSpeakApplyModel extends LPResRoomModel {

    @SerializedName("from")
    public LPResRoomActiveUserModel from;
}
