/*
 * Gson model for a single shape on one page of a document. Shape and page use their field names as
 * JSON keys.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPShapeModel;

/**
 * Description：某页的某条画笔
 */

public class LPResRoomShapeSingleModel extends LPResRoomModel {

    public LPShapeModel shape;

    @SerializedName("doc_id")
    public String docId;

    public int page;
}
