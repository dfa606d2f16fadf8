/*
 * Base class for room socket messages. Gson fills the class id, sender user id and message type
 * from JSON, and the interface getters return them unchanged. The timestamp gives a sort key.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.imodels.IResRoomBaseModel;

/**
 * Description：socket消息基类
 */

public class LPResRoomModel extends LPDataModel implements IResRoomBaseModel,Comparable<LPResRoomModel> {

    @SerializedName("class_id")
    public String classId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("message_type")
    public String messageType;

    /** 时间戳，用来排序 */
    public long timestamp;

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

    /**
     * Orders by ascending timestamp. For example, 5 sorts before 9, and equal stamps give 0.
     * Comparing the values directly avoids the overflow that subtracting two longs could hit.
     */
    @Override
    public int compareTo(LPResRoomModel lpResRoomModel) {
        return this.timestamp < lpResRoomModel.timestamp ? -1 : (this.timestamp == lpResRoomModel.timestamp ? 0 : 1);
    }


}
