/*
 * Active-user list reply: the users, the mic_rolling value as rollingType, the microll id and the
 * presenter's user id.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomActiveUserListModel extends LPResRoomModel {

    @SerializedName("user_list")
    public List<LPResRoomActiveUserModel> user_list;

    @SerializedName("mic_rolling")
    public int rollingType;

    @SerializedName("microll_id")
    public String microllId;

    @SerializedName("presenter_id")
    public String presenterId;
}
