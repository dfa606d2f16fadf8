/*
 * Gson model for a user's state. A chat ban is nested under user_state, then forbid_send_message,
 * and holds the user who set it and its duration.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

public class LPResRoomUserStateModel extends LPResRoomModel {

    @SerializedName("user_number")
    public String userNumber;

    @SerializedName("user_state")
    public LPResUserStateDetailModel userState;

    /**
     * The nested classes are static, so Gson can build them without an instance of the outer
     * class.
     */
    public static class LPResUserStateDetailModel extends LPDataModel {
        @SerializedName("forbid_send_message")
        public LPResUserStateDetailForbidModel forbidSendMessage;
    }

    public static class LPResUserStateDetailForbidModel extends LPDataModel {
        @SerializedName("from")
        public LPResRoomUserModel from;
        @SerializedName("duration")
        public int duration;
    }
}
