/*
 * Gson base for replies with "code" and "msg"; when a key is absent, code stays -1 and msg stays
 * empty.
 */
package com.ixtavan.lib.log.model;

import com.google.gson.annotations.SerializedName;

public class HttpResponse {
    @SerializedName(value = "code")
    public int code = -1;
    @SerializedName(value = "msg")
    public String msg = "";
}
