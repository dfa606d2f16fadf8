/*
 * Debug data model that adds the room's link info, read from the link_info key. Unlike its
 * neighbours, it does not extend the socket message base class.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.responsedebug.LPLinkInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataModel;

/**
 * Description：房间链接信息
 */


public class LPRoomLinkInfoModel extends LPRoomDebugDataModel {

    @SerializedName("link_info")
    public LPLinkInfoModel link_info;
}
