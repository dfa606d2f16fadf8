/*
 * Serializable holder pairing a contact code with a session type for a forward target; the
 * constructor sets both fields and the setters can replace them later.
 */
package com.netease.nim.uikit.common.ui.dialog;

import java.io.Serializable;

/**
 * 转发消息联系人信息
 */
@Deprecated
public class ForwardContactInfo implements Serializable {
    private String code;
    /**
     * Kept as a plain int, so any value is accepted without a check.
     */
    private int sessionType;

    public ForwardContactInfo(String code, int sessionType) {
        this.code = code;
        this.sessionType = sessionType;
    }

    public String getCode() {
        return code;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }
}
