/*
 * Maps a debug change of downlink type: a user-id suffix, the new link type as an LPConstants
 * enum, and an end type string.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

public class LPDebugDownLinkTypeChangeModel extends LPDataModel {
    @SerializedName("user_id_suffix")
    public String userIdSuffix;

    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;

    @SerializedName("end_type")
    public String endTypes;
}
