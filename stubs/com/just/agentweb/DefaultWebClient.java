// Stand-in for AgentWeb (not served): minimal working WebView host, written from this app's callers.
package com.just.agentweb;

public class DefaultWebClient {
    /** How links to other apps are handled; the stand-in never opens other apps. */
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
