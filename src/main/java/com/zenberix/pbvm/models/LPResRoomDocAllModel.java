/*
 * Room message carrying a list of documents together with a doc_id and a page number.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocAllModel extends LPResRoomModel {
    @SerializedName(value = "page")
    public int page;

    @SerializedName(value = "doc_id")
    public String docId;

    @SerializedName(value = "doc_list")
    public List<LPDocumentModel> docList;
}
