/*
 * Hosts the animated PPT in a WebView and bridges messages both ways. JavaScript calls send()
 * through the "bridge" interface, and each non-empty string goes to the presenter. Native commands
 * such as page and step moves build a JSON object with a "name" key and pass it to callJS(), which
 * loads it as bridge.receive(...) on the UI thread. Page-change events from the router interface
 * are forwarded to an optional callback listener. The presenter is started each time a page
 * finishes loading.
 */
package com.zenberix.pbvm.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.PBRoom;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 动画ppt webview
 */
@SuppressWarnings("ALL")
public class LPAnimPPTView extends WebView implements LPAnimPPTContract.View, LPAnimPPTRouterListener {

    /**
     * Created in the constructor and set to null by destroy().
     */
    private LPAnimPPTContract.Presenter presenter;
    private LPAnimPPTRouterCallbackListener listener;

    /**
     * The presenter is built before init(), because the WebViewClient set in init() calls
     * presenter.start() when a page finishes loading.
     */
    public LPAnimPPTView(Context context, PBRoom liveRoom) {
        super(context);
        presenter = new LPAnimPPTPresenter(this, liveRoom);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        getSettings().setJavaScriptEnabled(true);
        // Exposes this object to page scripts as "bridge". Only methods marked
        // @JavascriptInterface, here send(), can be called from JavaScript.
        addJavascriptInterface(this, "bridge");
        setVerticalScrollBarEnabled(false);/*设置webview垂直滚动条*/
        // 开启DOM storage API 功能
        getSettings().setDomStorageEnabled(true);
        // 开启application Cache功能
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // The application cache directory is also used as the WebView app cache path.
        File path = getContext().getApplicationContext().getCacheDir();
        String cache = path.getAbsolutePath();
        getSettings().setAppCachePath(cache);
        //设置允许访问本地文件
        this.getSettings().setAllowFileAccess(true);
        // 开启 Application Caches 功能
        getSettings().setAppCacheEnabled(true);
        //关闭webview中缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(this, chromeClient);

        // setWebContentsDebuggingEnabled needs API 19. Remote debugging is turned on only when the
        // app is built as debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page load, so a reload starts the presenter again.
                presenter.start();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, not the UI thread. Null or
     * empty strings are dropped before reaching the presenter.
     */
    @JavascriptInterface
    public void send(final String str) {
        if (!TextUtils.isEmpty(str)) {
            presenter.onJSCallBack(str);
        }
    }

    @Override
    public void callJS(final String str) {
        // Posted to the view's thread because loadUrl must run on the UI thread, while callers may
        // be on any thread. The string is parsed again, so invalid JSON is logged and nothing is
        // sent. For example, sizeChange() loads javascript:bridge.receive({"name":"size_change"}).
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "javascript:bridge.receive(" + new JSONObject(str) + ")";
                    loadUrl(url);
                    VdsAgent.loadUrl(LPAnimPPTView.this,url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The WebView is torn down first; then the presenter is destroyed and released.
        super.destroy();
        presenter.destroy();
        presenter = null;
    }

    /**
     * May be left unset or set to null, because both router callbacks check for null before
     * forwarding.
     */
    public void setRouterListener(LPAnimPPTRouterCallbackListener l) {
        listener = l;
    }

    public void sizeChange() {
        JSONObject json = new JSONObject();
        try {
            // Each command follows the same pattern: literal keys, any JSONException is printed,
            // and the object is sent anyway.
            json.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    public void fitChange(int fit) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "fit_change");
            // The fit value is passed through unchanged as the "value" key.
            json.put("value", fit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void prevPage() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "prev_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void nextPage() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "next_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void gotoPage(int page) {
        JSONObject json = new JSONObject();
        try {
            // Always starts the target page at step 0. For example, gotoPage(4) sends name
            // "goto_page" with page 4 and step 0.
            json.put("name", "goto_page");
            json.put("page", page);
            json.put("step", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void prevStep() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "prev_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void nextStep() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "next_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(json.toString());
    }

    @Override
    public void onPageChangeStart(boolean isNext) {
        // Router event forwarded as is. It is dropped when no router listener is set.
        if (listener != null) {
            listener.onAnimPageChangeStart(isNext);
        }
    }

    @Override
    public void onPageChangeFinish(int pageStep, int pageIndex, int pageCount, boolean isPrePage, boolean isNextPage,
                                   boolean isPreStep, boolean isNextStep, boolean isAnimStep) {
        // All eight page and step flags from the router reach the listener unchanged.
        if (listener != null) {
            listener.onAnimPageChangeFinish(pageStep, pageIndex, pageCount, isPrePage, isNextPage
                    , isPreStep, isNextStep, isAnimStep);
        }
    }
}
