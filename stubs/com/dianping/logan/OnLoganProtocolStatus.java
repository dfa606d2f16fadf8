// Stand-in for Meituan's Logan (not served): minimal working plain-text day-file logger, written from this app's callers.
package com.dianping.logan;

public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
