/*
 * Document detach reply holding only a numeric result code.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomDocDetachModel extends LPResRoomModel {

    @SerializedName("code")
    public int code;
}
