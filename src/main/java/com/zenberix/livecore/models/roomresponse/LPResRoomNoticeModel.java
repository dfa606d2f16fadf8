/*
 * Gson model for an announcement message, which serves its content and link through the
 * announcement interface.
 */
package com.zenberix.livecore.models.roomresponse;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

/**
 * Description：发布公告信息实体类
 */

public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {

    @SerializedName("content")
    public String content;

    @SerializedName("link")
    public String link;

    @Override
    public String getContent() {
        return content;
    }

    /**
     * Returns an empty string when link is null or empty, so callers never get null here. Content
     * has no such guard.
     */
    @Override
    public String getLink() {
        if (TextUtils.isEmpty(link)) {
            return "";
        } else {
            return link;
        }
    }

}
