// Stand-in for the JockeyJS library fork (com.baijiahulian.jockeyjs, not served), working as that
// library does: the page sends an event by loading "jockey://<type>/<id>?<json payload>", which this
// client intercepts and hands to the handler registered for <type>; native code sends an event to the
// page with "Jockey.trigger(type, id, payload)".
package com.baijiahulian.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JockeyImpl implements Jockey {

    public static final String SCHEME = "jockey";

    private final Map<String, JockeyHandler> handlers = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private WebViewClient delegate;
    private int messageCount = 0;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Client());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.delegate = client;
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        // A second handler for the same type replaces the first, unlike JockeyJS, which keeps and
        // runs every handler added for a type.
        handlers.put(type, handler);
    }

    @Override
    public void off(String type) {
        handlers.remove(type);
    }

    @Override
    public boolean handles(String type) {
        return handlers.containsKey(type);
    }

    @Override
    public void send(String type, WebView webView) {
        send(type, webView, null);
    }

    @Override
    public void send(String type, WebView webView, Object payload) {
        String json = payload == null ? "{}" : gson.toJson(payload);
        String js = "javascript:Jockey&&Jockey.trigger(" + gson.toJson(type) + "," + (messageCount++) + "," + json + ")";
        webView.loadUrl(js);
    }

    /** Hands a jockey:// URL to its handler; false for any other URL. */
    @SuppressWarnings("unchecked")
    public boolean handleUrl(String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) return false;
        Uri uri = Uri.parse(url);
        String type = uri.getHost();
        String query = uri.getEncodedQuery();
        Map<Object, Object> payload = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            try {
                Map<Object, Object> parsed = gson.fromJson(URLDecoder.decode(query, "UTF-8"), Map.class);
                if (parsed != null) payload = parsed;
            } catch (Exception ignored) {
            }
        }
        // The id in the URL is never read and nothing is sent back to the page once the handler
        // returns, unlike JockeyJS, whose Android side answers each page event with
        // Jockey.triggerCallback for its id.
        JockeyHandler handler = handlers.get(type);
        if (handler != null) handler.doPerform(payload);
        return true;
    }

    private final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleUrl(url)) return true;
            return delegate != null && delegate.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) delegate.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (delegate != null) delegate.onPageFinished(view, url);
        }
    }
}
