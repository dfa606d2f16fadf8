/*
 * Link details for a debug report, mapped by Gson from uplink_stream_name, block_count and
 * link_type. Public setters let code fill the same fields directly, without parsing JSON.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPLinkInfoModel extends LPResRoomModel {

    @SerializedName("uplink_stream_name")
    public String uplink_stream_name;
    /**
     * Stays 0 when block_count is absent from the JSON.
     */
    @SerializedName("block_count")
    public int block_count;
    @SerializedName("link_type")
    public String link_type;

    public void setUplink_stream_name(String uplink_stream_name) {
        this.uplink_stream_name = uplink_stream_name;
    }

    public void setBlock_count(int block_count) {
        this.block_count = block_count;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }
}
