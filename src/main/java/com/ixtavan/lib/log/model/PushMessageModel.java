/*
 * Gson model that reads the single JSON key "s" into the scheme field.
 */
package com.ixtavan.lib.log.model;

import com.google.gson.annotations.SerializedName;

public class PushMessageModel {

    @SerializedName(value = "s")
    public String scheme;
}
