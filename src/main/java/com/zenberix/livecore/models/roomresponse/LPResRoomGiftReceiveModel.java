/*
 * Gift event read by Gson and exposed through IGiftModel. The sender and recipient ids come from
 * the user models, and the type and amount come from the gift.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPGiftModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IGiftModel;

public class LPResRoomGiftReceiveModel extends LPResRoomModel implements IGiftModel {
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("gift")
    public LPGiftModel gift;

    /**
     * from, to and gift must be non-null, or these getters throw NullPointerException.
     */
    @Override
    public String getFromUserId() {
        return from.userId;
    }

    @Override
    public String getToUserId() {
        return to.userId;
    }

    @Override
    public int getType() {
        return gift.type;
    }

    @Override
    public float getMoney() {
        return gift.amount;
    }
}
