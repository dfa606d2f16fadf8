/*
 * Holds one dot's partner, room, user number, session, title and titleType, each under the
 * snake_case key its @SerializedName gives; all six are strings.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDotInfo extends LPDataModel {
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_type")
    public String titleType;
}
