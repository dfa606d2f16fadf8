/*
 * Maps a gift event with its timestamp, a float amount and an integer type code.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPGiftModel extends LPDataModel {
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("amount")
    public float amount;

    @SerializedName("type")
    public int type;

}
