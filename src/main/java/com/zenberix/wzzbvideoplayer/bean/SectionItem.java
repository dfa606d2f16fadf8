/*
 * Gson model of one section entry: partner id, video id and serial number as longs read from
 * snake_case keys, plus a title.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class SectionItem {

    @SerializedName("partner_id")
    public long partnerId;

    @SerializedName("video_id")
    public long videoId;

    @SerializedName("serial_number")
    public long serialNumber;

    public String title;
}
