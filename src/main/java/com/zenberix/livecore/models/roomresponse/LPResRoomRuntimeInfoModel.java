/*
 * Gson model for a room runtime message that carries the current document under the doc key.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDocumentModel;

/**
 * Description：房间初始化数据
 */

public class LPResRoomRuntimeInfoModel extends LPResRoomModel {

    @SerializedName("doc")
    public LPDocumentModel doc;

}
