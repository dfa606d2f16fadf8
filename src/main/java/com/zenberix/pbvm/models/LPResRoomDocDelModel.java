/*
 * Room message adding only a doc_id string to the base room fields.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomDocDelModel extends LPResRoomModel {
    @SerializedName(value = "doc_id")
    public String docId;
}
