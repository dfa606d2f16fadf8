package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Room message carrying a list of shapes for one doc_id; page has no SerializedName and binds
 * under its Java name.
 */
public class LPResRoomShapeMultipleModel extends LPResRoomModel {
    @SerializedName(value = "shape_list")
    public List<LPShapeModel> shapeList;

    @SerializedName(value = "doc_id")
    public String docId;

    public int page;
}
