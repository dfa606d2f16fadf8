/*
 * Maps group info as a string-to-string map, plus the default room type to enter.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LPGroupMapModel {
    @SerializedName("group_info")
    public HashMap<String, String> groupInfo;
    @SerializedName("default_enter_room_type")
    public String roomType;
}
