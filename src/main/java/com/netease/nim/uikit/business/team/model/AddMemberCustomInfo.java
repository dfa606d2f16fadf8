package com.netease.nim.uikit.business.team.model;

import com.google.gson.v.c_2;

/**
 * Both fields stay plain strings, including createTime; nothing here parses, converts or validates
 * them, and both are null until set.
 */
public class AddMemberCustomInfo {

    @c_2("createTime")
    private String createTime;

    @c_2("currentHistoryMessageSetting")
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
