/*
 * Generic response envelope: the numeric code as errNo, a message, and a payload of type T.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPShortResult<T> extends LPDataModel {

    @SerializedName("code")
    public int errNo;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public T data;
}
