/*
 * Gson model carrying a list of shapes for one page of one document.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPShapeModel;

import java.util.List;

/**
 * Description：某页多个画笔
 */

public class LPResRoomShapeMultipleModel extends LPResRoomModel {

    @SerializedName("shape_list")
    public List<LPShapeModel> shapeList;

    @SerializedName("doc_id")
    public String docId;

    /**
     * This field has no annotation, so Gson reads it from the JSON key page by its field name.
     */
    public int page;
}
