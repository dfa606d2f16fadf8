/*
 * Base for room debug payloads, adding the command_type string that the link-info and runtime-info
 * subclasses inherit.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

public class LPRoomDebugDataModel extends LPDataModel {

    @SerializedName("command_type")
    public String command_type;
    public void setCommand_type(String command_type) {
        this.command_type = command_type;
    }
}
