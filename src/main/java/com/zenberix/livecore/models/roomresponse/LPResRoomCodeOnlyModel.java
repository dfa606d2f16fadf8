package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IFreeCallResultModel;

/**
 * A room server answer that carries only a code (0 = accepted).
 */
public class LPResRoomCodeOnlyModel extends LPResRoomModel implements IFreeCallResultModel {

    @SerializedName("code")
    public int code;

    @Override
    public int getCode() {
        return code;
    }
}
