package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * A drawing on a document page.
 */
public class LPShapeModel extends BaseDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("number")
    public String number;
}
