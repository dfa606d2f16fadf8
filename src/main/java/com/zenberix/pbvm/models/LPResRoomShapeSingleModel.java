/*
 * Room message carrying one shape with its doc_id and page.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomShapeSingleModel extends LPResRoomModel {
    public LPShapeModel shape;

    @SerializedName(value = "doc_id")
    public String docId;

    public int page;
}
