/*
 * Mic roll pick reply: an int mode and the student number as a string.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomMicrollPickModel extends LPResRoomModel {

    @SerializedName("mode")
    public int mode;

    @SerializedName("student_num")
    public String studentNum;
}
