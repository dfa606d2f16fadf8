/*
 * Chat response base adding messageType, which Gson reads from the message_type key.
 */
package com.zenberix.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

public class LPResChatModel extends LPDataModel {
    @SerializedName("message_type")
    public String messageType;
}
