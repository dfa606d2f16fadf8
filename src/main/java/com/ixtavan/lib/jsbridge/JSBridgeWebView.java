package com.ixtavan.lib.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A WebView with a two-way bridge to its page. The page calls native handlers through
 * {@code window.WebViewJavascriptBridge.callHandler(name, data, callback)}, which posts
 * {@code {handlerName, data, callbackId}} to the native object {@link #BRIDGE_NAME}; the handler's
 * answer comes back to the page's callback. Native code calls page handlers with
 * {@link #callHandler}. {@link #BRIDGE_JS} is the page side; the page includes it or it is
 * injected after load.
 */
public class JSBridgeWebView extends WebView {

    public static final String BRIDGE_NAME = "JSBridgeNative";

    public static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},handlers={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){var id=null;if(cb){id='cb_'+(++seq);cbs[id]=cb;}"
            + "JSBridgeNative.postMessage(JSON.stringify({handlerName:n,data:d,callbackId:id}));},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "_handleResponse:function(id,d){var cb=cbs[id];if(cb){delete cbs[id];cb(d);}},"
            + "_handleMessageFromNative:function(m){var h=handlers[m.handlerName];if(h)h(m.data,function(){});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private final Map<String, WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong seq = new AtomicLong();

    public JSBridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    @SuppressWarnings("unchecked")
    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        if (name != null && handler != null) handlers.put(name, (WVJBHandler<Object, Object>) (WVJBHandler<?, ?>) handler);
    }

    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    /** Adds the page side of the bridge (for pages that do not include it). */
    public void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Calls a handler the page registered. */
    public void callHandler(String name, Object data) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", name);
            message.put("data", data == null ? JSONObject.NULL : data);
            message.put("id", seq.incrementAndGet());
            final String js = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
            mainHandler.post(() -> evaluateJavascript(js, null));
        } catch (JSONException ignored) {
        }
    }

    /** The page's call: {handlerName, data, callbackId}. Dispatched to the handler on the main thread. */
    @JavascriptInterface
    public void postMessage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        final String name = message.optString("handlerName");
        final Object data = message.opt("data");
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        mainHandler.post(() -> {
            WVJBHandler<Object, Object> handler = handlers.get(name);
            if (handler == null) return;
            handler.handler(data == JSONObject.NULL ? null : data, result -> {
                if (callbackId == null) return;
                Object value = result == null ? JSONObject.NULL : (result instanceof Map ? new JSONObject((Map<?, ?>) result) : result);
                String quoted = JSONObject.quote(callbackId);
                String payload = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
                final String js = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleResponse(" + quoted + "," + payload + ");";
                mainHandler.post(() -> evaluateJavascript(js, null));
            });
        });
    }
}
