/*
 * Room debug message with sender and receiver as strings and the payload kept as an untyped Gson
 * JsonObject.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPResRoomDebugModel extends LPResRoomModel {
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("data")
    public JsonObject data;

}
