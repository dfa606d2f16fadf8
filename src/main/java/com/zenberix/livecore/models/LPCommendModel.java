/*
 * Carries a command for a room or sub-room: routing numbers, an operation name, key/value business
 * data, iframe data and URL, and layout sizes. No field is annotated, so JSON keys must match the
 * Java names exactly.
 */
package com.zenberix.livecore.models;

import com.google.gson.JsonElement;

public class LPCommendModel {
    public String subRoomNum;
    public String roomNum;
    public String operation;

    public JsonElement iFrameData;
    // 业务数据
    public String session;
    public String key;
    public String value;
    /** 通用参数 **/
    public String classId;
    public String publicParams;
    public String iframeUrl;
    // 问题id
    public String questionId;
    // 是否父级自习室
    public boolean isParentRoom;
    public String data;
    // 分组ID
    public int groupId;
    // 外部传入宽
    public int profiledWidth;
    // 外部传入右边距
    public int profileRightMargin;
    public int profileBottomMargin;
    public boolean isCache;
}
