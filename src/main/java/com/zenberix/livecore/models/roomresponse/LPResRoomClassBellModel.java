/*
 * Class bell reply whose value object carries two ints, rest and status, each 0 when its key is
 * missing.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomClassBellModel extends LPResRoomModel {

    @SerializedName("value")
    public LPResRoomClassBellStatus value;

    public static class LPResRoomClassBellStatus {
        @SerializedName("rest")
        public int rest;
        @SerializedName("status")
        public int status;
    }


}
