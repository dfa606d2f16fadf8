// Stand-in for AgentWeb (not served): minimal working WebView host, written from this app's callers.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Puts the given (or a new) WebView in the parent with a thin top progress bar, installs the
 * clients, shows the error layout when the main frame fails to load, and goes back in history on
 * the back key.
 */
public final class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(Builder b) {
        webView = b.webView != null ? b.webView : new WebView(b.activity);
        final FrameLayout frame = new FrameLayout(b.activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        final ProgressBar bar = new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        if (b.indicatorColor != 0) {
            bar.setProgressTintList(android.content.res.ColorStateList.valueOf(b.indicatorColor));
        }
        float density = b.activity.getResources().getDisplayMetrics().density;
        frame.addView(bar, new FrameLayout.LayoutParams(-1, Math.max(1, (int) (b.indicatorHeightDp * density))));
        final View errorView = b.errorLayout != 0
                ? b.activity.getLayoutInflater().inflate(b.errorLayout, frame, false) : null;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View retry = b.errorClickId > 0 ? errorView.findViewById(b.errorClickId) : errorView;
            if (retry != null) retry.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
        }
        if (b.parent != null) {
            b.parent.addView(frame, b.layoutParams != null ? b.layoutParams : new ViewGroup.LayoutParams(-1, -1));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        final android.webkit.WebViewClient client = b.webViewClient != null ? b.webViewClient : new android.webkit.WebViewClient();
        // Only the callbacks overridden here reach the app's client. Any other, such as
        // onReceivedSslError, gets WebViewClient's default handling in this stub, whereas the
        // library's wrapper passes them on to the app's client.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
                return client.shouldOverrideUrlLoading(v, r);
            }
            @Override public void onPageStarted(WebView v, String url, android.graphics.Bitmap icon) {
                client.onPageStarted(v, url, icon);
            }
            @Override public void onPageFinished(WebView v, String url) {
                client.onPageFinished(v, url);
            }
            @Override public void onLoadResource(WebView v, String url) {
                client.onLoadResource(v, url);
            }
            @Override public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
                if (errorView != null && r != null && r.isForMainFrame()) errorView.setVisibility(View.VISIBLE);
                client.onReceivedError(v, r, e);
            }
            @Override public void onReceivedHttpError(WebView v, WebResourceRequest r, android.webkit.WebResourceResponse e) {
                client.onReceivedHttpError(v, r, e);
            }
            @Override public android.webkit.WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest r) {
                return client.shouldInterceptRequest(v, r);
            }
        });
        final android.webkit.WebChromeClient chrome = b.webChromeClient != null ? b.webChromeClient : new android.webkit.WebChromeClient();
        // Only these chrome callbacks reach the app's chrome client. Others, such as onJsPrompt or
        // onPermissionRequest, get WebChromeClient's default handling here, unlike the library's
        // wrapper, which forwards them.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override public void onProgressChanged(WebView v, int p) {
                bar.setProgress(p);
                bar.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
                chrome.onProgressChanged(v, p);
            }
            @Override public void onReceivedTitle(WebView v, String title) {
                chrome.onReceivedTitle(v, title);
            }
            @Override public boolean onShowFileChooser(WebView v, android.webkit.ValueCallback<android.net.Uri[]> cb,
                                                       FileChooserParams params) {
                return chrome.onShowFileChooser(v, cb, params);
            }
            @Override public boolean onJsAlert(WebView v, String url, String message, android.webkit.JsResult result) {
                return chrome.onJsAlert(v, url, message, result);
            }
            @Override public boolean onJsConfirm(WebView v, String url, String message, android.webkit.JsResult result) {
                return chrome.onJsConfirm(v, url, message, result);
            }
            @Override public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
                return chrome.onConsoleMessage(m);
            }
        });
        webCreator = () -> webView;
        webLifeCycle = new WebLifeCycle() {
            @Override public void onResume() { webView.onResume(); webView.resumeTimers(); }
            @Override public void onPause() { webView.onPause(); webView.pauseTimers(); }
            @Override public void onDestroy() {
                ViewGroup p = (ViewGroup) frame.getParent();
                if (p != null) p.removeView(frame);
                webView.stopLoading();
                webView.destroy();
            }
        };
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The back key only steps back in history here. The library's handler first leaves
        // full-screen video when a video is shown that way.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp = 2;
        private android.webkit.WebChromeClient webChromeClient;
        private android.webkit.WebViewClient webViewClient;
        private WebView webView;
        private int errorLayout;
        private int errorClickId;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        public Builder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setWebChromeClient(android.webkit.WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public Builder setWebViewClient(android.webkit.WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /** Accepted; the stand-in applies no extra checks. */
        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickViewId;
            return this;
        }

        /** Accepted; the stand-in never opens other apps. */
        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /** Accepted; unknown schemes are left to the WebView. */
        public Builder interceptUnkownUrl() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            // The WebView is fully set up when createAgentWeb builds the AgentWeb, so ready does
            // nothing in this stub. In the library, ready is the step that applies the settings
            // and listeners.
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
