/*
 * Reply for an added document, carrying that document under the key doc.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDocumentModel;

public class LPResRoomDocAddModel extends LPResRoomModel {

    @SerializedName("doc")
    public LPDocumentModel doc;
}
