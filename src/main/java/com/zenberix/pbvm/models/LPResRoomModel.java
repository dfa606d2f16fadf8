/*
 * Base for room messages, holding the sender user id, class id, message type and a timestamp. Its
 * natural ordering is by timestamp, so sorting a list puts earlier messages first.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomModel extends BaseDataModel
        implements IResRoomBaseModel, Comparable<LPResRoomModel> {

    @SerializedName(value = "user_id")
    public String userId;

    @SerializedName(value = "class_id")
    public String classId;

    @SerializedName(value = "message_type")
    public String messageType;

    /**
     * Has no SerializedName, so it binds under "timestamp".
     */
    public long timestamp;

    @Override
    public int compareTo(LPResRoomModel o) {
        // Compares explicitly instead of subtracting, which avoids long-to-int overflow;
        // timestamps 5 and 9 give -1.
        return this.timestamp < o.timestamp ? -1 : (this.timestamp == o.timestamp ? 0 : 1);
    }

    @Override
    public String getClassId() {
        return classId;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public String getSenderUserId() {
        return userId;
    }
}
