/*
 * Holds the result of a record status check: the status code and an optional reason.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCheckRecordStatusModel {
    @SerializedName("status")
    public int recordStatus;

    public String reason;
}
