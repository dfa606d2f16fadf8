/*
 * Gson model of an HttpResponse whose "data" key holds a plain string.
 */
package com.ixtavan.lib.log.model;

import com.google.gson.annotations.SerializedName;

public class BaseStringModel extends HttpResponse {

    @SerializedName(value = "data")
    public String data;

}
