// Stand-in for AgentWeb (not served): minimal working WebView host, written from this app's callers.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
