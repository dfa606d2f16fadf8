/*
 * Full document list reply: all documents, plus a page number and a document id.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDocumentModel;

import java.util.List;

public class LPResRoomDocAllModel extends LPResRoomModel {

    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;

    @SerializedName("page")
    public int page;

    @SerializedName("doc_id")
    public String docId;
}
