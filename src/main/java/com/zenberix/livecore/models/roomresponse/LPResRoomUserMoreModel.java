/*
 * Gson model for a page of extra users, where hasMore tells whether more remain. Each entry adds
 * video and audio flags to the user model.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description：更多用户列表数据
 */

public class LPResRoomUserMoreModel extends LPResRoomModel {

    @SerializedName("user_list")
    public List<LPResRoomUserMoreDetailModel> userList;

    @SerializedName("has_more")
    public boolean hasMore;

    public static class LPResRoomUserMoreDetailModel extends LPResRoomUserModel {

        @SerializedName("video_on")
        public boolean videoOn;

        @SerializedName("audio_on")
        public boolean audioOn;
    }
}
