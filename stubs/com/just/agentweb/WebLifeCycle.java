// Stand-in for AgentWeb (not served): minimal working WebView host, written from this app's callers.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
