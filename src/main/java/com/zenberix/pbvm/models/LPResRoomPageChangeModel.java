/*
 * Room message giving a doc_id and a page number.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomPageChangeModel extends LPResRoomModel {
    @SerializedName(value = "doc_id")
    public String docId;

    @SerializedName(value = "page")
    public int page;
}
