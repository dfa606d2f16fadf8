/*
 * Debug payload carrying runtime info under the runtime_info key. The field is named roomInfo, but
 * its accessors are getRuntimeInfo and setRuntimeInfo.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

public class LPRoomDebugDataRuntimeInfoModel extends LPRoomDebugDataModel {
    @SerializedName("runtime_info")
    public LPRuntimeInfoModel roomInfo;

    public LPRuntimeInfoModel getRuntimeInfo() {
        return roomInfo;
    }

    public void setRuntimeInfo(LPRuntimeInfoModel roomInfo) {
        this.roomInfo = roomInfo;
    }
}
