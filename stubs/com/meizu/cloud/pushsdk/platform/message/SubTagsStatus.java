// Stand-in for Meizu's push SDK (not served): plain push stand-in, written from this app's callers.
package com.meizu.cloud.pushsdk.platform.message;

/** A push-platform status report; the stand-in never delivers one. */
public class SubTagsStatus {
    private String code = "";
    private String message = "";

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    @Override public String toString() {
        return "SubTagsStatus{code=" + code + ", message=" + message + "}";
    }
}
