/*
 * Gson model for a room message whose history key holds a list of gift receive records.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomMyGiftModel extends LPResRoomModel {

    @SerializedName("history")
    public List<LPResRoomGiftReceiveModel> history;
}
