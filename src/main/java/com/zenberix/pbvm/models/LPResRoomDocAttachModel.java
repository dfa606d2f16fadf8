/*
 * Room message whose only added field is an integer code.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomDocAttachModel extends LPResRoomModel {
    @SerializedName(value = "code")
    public int code;
}
