// Stand-in for the JockeyJS library fork (com.baijiahulian.jockeyjs, not served): its bridge interface.
package com.baijiahulian.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Events between a page and native code over a WebView. */
public interface Jockey {
    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler handler);

    void off(String type);

    boolean handles(String type);

    void send(String type, WebView webView);

    void send(String type, WebView webView, Object payload);
}
