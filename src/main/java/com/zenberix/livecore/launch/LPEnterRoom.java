package com.zenberix.livecore.launch;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of room/getEnterUrl and room/getQuickEnterUrl: the room's enter address.
 */
public class LPEnterRoom {
    @SerializedName("url")
    public String url;
}
