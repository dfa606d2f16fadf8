/*
 * Room message naming one shape by shape_id on a doc_id and a page.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomShapeDelModel extends LPResRoomModel {
    @SerializedName(value = "shape_id")
    public String shapeId;

    @SerializedName(value = "doc_id")
    public String docId;

    public int page;
}
