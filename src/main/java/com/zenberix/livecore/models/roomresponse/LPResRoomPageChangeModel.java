/*
 * Gson model for a page change message, naming the document by id and the page number within it.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Description：翻页有关数据
 */

public class LPResRoomPageChangeModel extends LPResRoomModel {

    @SerializedName("page")
    public int page;

    @SerializedName("doc_id")
    public String docId;
}
