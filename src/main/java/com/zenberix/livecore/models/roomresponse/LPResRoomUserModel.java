package com.zenberix.livecore.models.roomresponse;

import com.zenberix.livecore.models.LPUserModel;

/**
 * A user as the room server lists it (user_in, user_more, active users).
 */
public class LPResRoomUserModel extends LPUserModel {

    /**
     * Takes over the user's fields; a null user leaves them as they are.
     */
    public void setUser(LPUserModel user) {
        if (user == null) {
            return;
        }
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
        this.status = user.status;
        this.actualName = user.actualName;
    }
}
