/*
 * Gson-mapped chat login reply: the received message list plus a numeric code, on top of the
 * inherited message_type field.
 */
package com.zenberix.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPMessageModel;

import java.util.List;

public class LPResChatLoginModel extends LPResChatModel {

    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
    @SerializedName("code")
    public int code;
}
