/*
 * Gson model for removing one shape, named by shape id, from a given document and page.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：撤回某页的某条画笔
 */

public class LPResRoomShapeDelModel extends LPResRoomModel {

    @SerializedName("shape_id")
    public String shapeId;

    @SerializedName("doc_id")
    public String docId;

    public int page;
}
