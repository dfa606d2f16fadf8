/*
 * Room message carrying one document under the "doc" key.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPResRoomDocAddModel extends LPResRoomModel {
    @SerializedName(value = "doc")
    public LPDocumentModel doc;
}
