/*
 * Gson data holder for two string values, a creation time and a history-message setting, mapped to
 * JSON keys of the same names through SerializedName; the getters and setters read and replace
 * them without validation or conversion.
 */
package com.netease.nim.uikit.business.team.model;

import com.google.gson.annotations.SerializedName;
public class AddMemberCustomInfo {

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("currentHistoryMessageSetting")
    private String currentHistoryMessageSetting;


    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentHistoryMessageSetting() {
        return currentHistoryMessageSetting;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurrentHistoryMessageSetting(String currentHistoryMessageSetting) {
        this.currentHistoryMessageSetting = currentHistoryMessageSetting;
    }
}
