/*
 * User-joined room message. Gson fills user from the "user" key, and getUser narrows the
 * interface's return type to LPResRoomUserModel.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IUserInModel;

public class LPResRoomUserInModel extends LPResRoomModel implements IUserInModel {

    @SerializedName("user")
    public LPResRoomUserModel user;

    @Override
    public LPResRoomUserModel getUser() {
        return user;
    }
}
