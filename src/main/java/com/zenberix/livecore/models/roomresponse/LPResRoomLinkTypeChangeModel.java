/*
 * Link type change notice carrying the new link type and teacher_switchable as an int.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

public class LPResRoomLinkTypeChangeModel extends LPResRoomModel {

    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;

    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
}
