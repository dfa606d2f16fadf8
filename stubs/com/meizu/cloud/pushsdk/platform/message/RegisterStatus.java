// Stand-in for Meizu's push SDK (not served): plain push stand-in, written from this app's callers.
package com.meizu.cloud.pushsdk.platform.message;

/** Registration result; the stand-in never delivers one. */
public class RegisterStatus {
    private String code = "";
    private String pushId = "";

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }

    @Override public String toString() {
        return "RegisterStatus{code=" + code + ", pushId=" + pushId + "}";
    }
}
