package com.zenberix.livecore.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One shape drawn on a document page; the shape's own fields stay in data.
 */
public class LPShapeModel extends LPDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("number")
    public String number;
    @SerializedName("data")
    public JsonObject data;
}
