/*
 * Gson reads the forbidding user from "from", the forbidden user from "to" and the length from
 * "duration". The IForbidChatModel getters return these fields as they are, so each is null or
 * zero when the message lacks it.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IForbidChatModel;
import com.zenberix.livecore.models.imodels.IUserModel;

/**
 * One user forbidding another to chat for duration seconds (0 lifts it).
 */
public class LPRoomForbidChatModel extends LPResRoomModel implements IForbidChatModel {

    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("to")
    public LPUserModel to;

    @SerializedName("duration")
    public long duration;

    @Override
    public IUserModel getForbidUser() {
        return from;
    }

    @Override
    public IUserModel getForbiddenUser() {
        return to;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
