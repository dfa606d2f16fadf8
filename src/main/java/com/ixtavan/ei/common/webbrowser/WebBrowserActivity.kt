/*
 * Hosts one web page, given as the intent's `url` extra, in an AgentWeb-wrapped JSBridgeWebView,
 * with a custom title bar, a share/more popup, long-press image saving and an optional injected
 * debug console. onCreate reads the URL before the base class starts, so whole-document drawing
 * can be enabled early. It then injects ARouter fields and reads the other extras, and either
 * hands report URLs to FlutterManager or builds the web view and loads the URL through
 * startLoadUrl. The title-bar views built in getMiddleView and getRightView are shared with
 * initView and onClick. BaseWebViewClient and BaseWebChromeClient feed page state back into
 * hasLoadFinished, title and consoleMap. Saving and capture run on RxJava background threads, and
 * their results are shown on the main thread.
 */
package com.ixtavan.ei.common.webbrowser

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.flutter.FlutterManager
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.InjectorUtils
import com.ixtavan.ei.common.utils.PromptDialog
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.common.utils.WebBrowserHelper
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.AppUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.ImageUtils
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.wxapi.WXShareUtil
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

open class WebBrowserActivity :  BaseMvvmActivity<WebBrowserActivityViewModel>(), View.OnClickListener {
    open val TAG = "WebBrowserActivity"

    private lateinit var parent: ViewGroup

    protected lateinit var moreImageView: ImageView

    private lateinit var closeImageView: ImageView

    protected lateinit var backImageView: ImageView

    protected lateinit var webView: JSBridgeWebView

    /**
     * Set in getIntentData only when the trimmed start URL equals the backend's hrsscUrl;
     * onBackPressed then closes the activity instead of walking the web history.
     */
    private var whenBackClosePage = false

    /**
     * Read once in onCreate from RockUtils.getJsBugly(); BaseWebChromeClient checks it on every
     * progress update before attaching the CrashReport JavaScript monitor.
     */
    private var buglyEnable = false

    /**
     * Computed in checkEngagementUrl before super.onCreate. It switches the more icon to a share
     * icon, hides the close icon, and makes wxShare send a screenshot instead of article info.
     */
    var isEngagementUrl = false
    /**
     * Counts taps on the title; the fifth tap turns the console on and finishes the page.
     */
    private var titleClickTimes = 0
    private var showMoreView = true
    private var isUseWpsOpen = false

    /**
     * Set by BaseWebViewClient.onPageFinished; captureWebViewAndShareImage refuses to run until it
     * is true, so no half-rendered page is captured.
     */
    private var hasLoadFinished = false

    private var message: IMMessage? = null

    /**
     * Stays null until getIntentData runs. appendParameterToUrl only adds the request id when this
     * is exactly true.
     */
    private var needRequestId: Boolean? = null

    /**
     * ARouter fills this from the extra named by URL_TAG. checkEngagementUrl also assigns it from
     * the same extra earlier, so it holds the URL even before injection.
     */
    @JvmField
    @Autowired(name = URL_TAG)
    var url: String? = null

    @JvmField
    var title: String? = null
    lateinit var titleView: TextView

    internal var mAgentWeb: AgentWeb? = null

    internal var promptDialog: PromptDialog? = null

    /**
     * Maps a page URL to whether vConsole has already been injected into it, so onLoadResource
     * injects at most once per page URL after a success.
     */
    private var consoleMap  = mutableMapOf<String, Boolean>()

    /**
     * The start URL with one trailing slash removed. onBackPressed compares history entries
     * against it to decide when going back should close the page.
     */
    private var originalUrl: String? = null

    companion object {
        /**
         * Lives in the companion object, so once five title taps set it, it stays on for every
         * later instance in the same process. Those later pages then get the console injected.
         */
        private var enableConsole = false
        const val SHOWMOREVIEW = "showMoreView"
        const val USE_WPS_OPEN = "use_wps_open"
        const val FILE_MESSAGE = "file_message"

        const val SHARE_TYPE_SAVE_TO_GALLERY = "SHARE_TYPE_SAVE_TO_GALLERY"
        const val SHARE_TYPE_WX = "SHARE_TYPE_WX"
        const val SHARE_TYPE_FORWARD = "SHARE_TYPE_FORWARD"
        const val NEED_REQUEST_ID = "needRequestId"
        /**
         * Path fragment that, together with the backend base URL prefix, marks requests that must
         * carry the bearer Authorization header in startLoadUrl.
         */
        const val DIDI_REQUEST = "ei-oauth/thirdSystem"
        const val URL_TAG = "url"
        const val TITLE_TAG = "title"

        /**
         * Builds an explicit intent with the same extra keys that getIntentData,
         * checkEngagementUrl and ARouter injection read back.
         */
        fun getIntent(context: Context, showMoreView: Boolean, url: String, title: String): Intent {
            return Intent(context, WebBrowserActivity::class.java).apply {
                putExtra(SHOWMOREVIEW, showMoreView)
                putExtra(URL_TAG, url)
                putExtra(TITLE_TAG, title)
            }
        }
    }

    private fun replaceUrlEndSlash(url: String?): String? {
        return url?.let {
             if (it.endsWith("/"))
                it.substring(0,it.length - 1)
            else it
        }
    }

    /**
     * Uses reflection to reach a field named mainThreadHandler declared directly on the web view's
     * runtime class, then clears all of that Handler's pending callbacks and messages. A missing
     * field or a wrong type only prints the exception.
     */
    private fun clearWebViewHandlerCallback() {
        try {
            val field = webView.javaClass.getDeclaredField("mainThreadHandler")
            field.isAccessible = true
            val obj = field[webView]
            (obj as Handler).removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getWebBrowserActivityViewModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_web_browser
    }

    /**
     * Reads titleView, moreImageView and closeImageView, which are assigned only in getMiddleView
     * and getRightView, so those must have run first. An uninitialized lateinit throws here and is
     * caught by onCreate, which then finishes the activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    open fun initView() {
        title?.let {
            titleView.text = it
        }

        parent = findViewById(R.id.web_parent_layout_id) as ViewGroup

        // The JSBridgeWebView is created here and handed to AgentWeb, so `webView` and the
        // AgentWeb instance refer to the same view. AgentWeb adds it to the parent layout at full
        // size with a 2-pixel orange progress indicator.
        webView = JSBridgeWebView(this)
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(parent, ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.color_FF6C00), 2)
            .setWebChromeClient(getmWebChromeClient())
            .setWebView(webView)
            .setWebViewClient(getmWebViewClient())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.common_web_browser_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .get()

        val settings = webView.settings
        // Removes the AgentWeb and UC tokens that AgentWeb adds to the user agent, then appends a
        // dash and an app tag carrying the version name from AppUtils. Pages can use that tag to
        // recognise this container.
        val s = settings.userAgentString.replace(" AgentWeb/4.1.3 ", "").replace(" UCBrowser/11.6.4.950 ", "")
        val userAgent = String.format("LingXi-android-ei-%s", AppUtils.getVerName(this))
        settings.userAgentString = "$s-$userAgent"
        settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            //允许通过JS打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            // Pages loaded from file URLs may not read other file or cross-origin content, even
            // though JavaScript and DOM storage are on.
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
        }


        // The more button stays visible by default because showMoreView defaults to true in
        // getIntentData.
        if (!showMoreView) moreImageView.visibility = View.GONE

        if (isEngagementUrl) {
            moreImageView.visibility = View.VISIBLE
            moreImageView.setImageResource(R.drawable.common_icon_browser_share_image)
            closeImageView.visibility = View.GONE
        }


        // Long press on an image, or on a link wrapping an image, consumes the event and offers
        // saving. Any other target returns false, so the WebView's default long-press handling
        // still runs.
        webView.setOnLongClickListener { v: View? ->
            try {
                val result = webView.hitTestResult
                if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showLongClickDialog(result)
                    return@setOnLongClickListener true
                }
            } catch (ignored: Exception) { }

            return@setOnLongClickListener false
        }
    }

    /**
     * Runs after ARouter injection, so `url` is already set when originalUrl is derived. A
     * TITLE_TAG extra overrides any title from elsewhere, and a missing needRequestId extra yields
     * false, not null.
     */
    open fun getIntentData() {
        showMoreView = intent.getBooleanExtra(SHOWMOREVIEW, true)
        isUseWpsOpen = intent.getBooleanExtra(USE_WPS_OPEN, false)
        message = intent.getSerializableExtra(FILE_MESSAGE) as? IMMessage
        needRequestId = intent.getBooleanExtra(NEED_REQUEST_ID, false)
        originalUrl = replaceUrlEndSlash(url)

        if (intent.hasExtra(TITLE_TAG)) {
            title = intent.getStringExtra(TITLE_TAG)
        }

        // TextUtils.equals treats two nulls as equal and a null against a non-null as unequal.
        if (TextUtils.equals(originalUrl, BackendEnv.getInstance().HOST.hrsscUrl)) {
            whenBackClosePage = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate because WebView.enableSlowWholeDocumentDraw only takes
        // effect if it runs before any WebView is created in the process.
        checkEngagementUrl()
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)

        getIntentData()

        // Both a missing extra and an empty string end here, since checkEngagementUrl stores ""
        // when the extra is absent.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showFailImageToast("参数错误")
            finish()
            return
        }

        // URLs containing the report host are opened through FlutterManager, and this activity
        // closes without creating a WebView.
        if (url?.contains("report-site.example") == true) {
            FlutterManager.gotoReport(this, url!!)
            finish()
            return
        }

        // Any Throwable from building the view, including WebView provider failures, shows a toast
        // and closes the page instead of crashing.
        try {
            initView()
        } catch (e: Throwable) {
            e.printStackTrace()
            Blog.e(TAG, "onCreate: initView error $e")
            showToast("WebView初始化失败")
            finish()
            return
        }

        buglyEnable = RockUtils.getJsBugly()
        startLoadUrl(url!!)
    }

    @SuppressLint("InflateParams")
    override fun getMiddleView(context: Context): View {
        val titleView = LayoutInflater.from(this)
                .inflate(R.layout.common_web_browser_middle_title_view, null)
        titleView.setPadding(ScreenUtil.dip2px(80f), 0, ScreenUtil.dip2px(80f), 0)
        this.titleView = titleView.findViewById<TextView>(
                R.id.webBrowserMiddleViewTitle)
        TextViewCompat.setTextAppearance(this.titleView, com.ixtavan.ei.library.R.style.WebTitleTextStyle)
        // Counts taps without resetting. On exactly the fifth tap the static console flag is set
        // and the page closes, so the console appears on the next page opened.
        titleView.setOnClickListener {
            titleClickTimes++
            if (titleClickTimes == 5) {
                enableConsole = true
                finish()
            }
        }
        return titleView
    }

    override fun getMiddleViewAligned(context: Context): Boolean? {
        return false
    }

    override fun getLeftView(context: Context): View {
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        backImageView.setOnClickListener(this)
        return backImageView
    }

    @SuppressLint("InflateParams")
    override fun getRightView(context: Context): View {
        val rightView = LayoutInflater.from(this)
                .inflate(R.layout.common_web_browser_right_view, null)
        moreImageView = rightView.findViewById(R.id.rightViewMore)
        closeImageView = rightView.findViewById(R.id.rightViewClose)
        moreImageView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        return rightView
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the key first, so presses it consumes never reach the activity's default
        // handling.
        return if (mAgentWeb != null && mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // Orientation requests are ignored.
    override fun setRequestedOrientation(requestedOrientation: Int) {
    }

    @Instrumented
    override fun onClick(v: View) {
        when {
            v === backImageView -> {
                onBackPressed()
            }
            v === moreImageView -> {
                initPopWindow()
            }
            v === closeImageView -> {
                finish()
            }
            // Compares against the current view with id reload, so it only matches when that view
            // is present at click time. It reloads the original intent URL, not the current page.
            v === findViewById<TextView>(R.id.reload) -> {
                startLoadUrl(url!!)
            }
        }
    }

    /**
     * Decides from the current history entry whether back should close the activity or navigate
     * back in the web view.
     */
    override fun onBackPressed() {
        val list = webView.copyBackForwardList()
        val backItem = list.currentItem
        var containsHistoryUrl = false
        backItem?.url?.let {
            when {
                it.contains(BackendEnv.getInstance().HOST.baoXiaoUrl) && it.endsWith("homePage") -> {
                    containsHistoryUrl = true
                }
                it.contains(BackendEnv.getInstance().HOST.shiMoUrl) && it.contains("desktop") -> {
                    containsHistoryUrl = true
                }
                it.contains(BackendEnv.getInstance().HOST.neiTuiUrl) && it.contains("home") -> {
                    containsHistoryUrl = true
                }
                it.contains(BackendEnv.getInstance().HOST.caocaoUrl) && it.contains("home") -> {
                    containsHistoryUrl = true
                }
                replaceUrlEndSlash(it).equals(originalUrl) -> {
                    containsHistoryUrl = true
                }
            }
        }

        if (whenBackClosePage || containsHistoryUrl) {
            super.onBackPressed()
        } else {
            // With no web history left, back falls through to the activity's default behaviour.
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Called from the network-error retry view shown by startLoadUrl, and it simply retries the
     * intent URL.
     */
    public override fun onNetworkRetry() {
        url?.let {
            startLoadUrl(it)
        }
    }

    override fun onPause() {
        super.onPause()
        mAgentWeb?.webLifeCycle?.onPause()
        // Dismisses any capture progress dialog so it does not stay on screen while the page is
        // paused.
        promptDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        mAgentWeb?.webLifeCycle?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb?.webLifeCycle?.onDestroy()
        // Runs after AgentWeb tears down the web view and drops any pending work queued on the
        // bridge's handler.
        clearWebViewHandlerCallback()
    }

    open fun getmWebViewClient(): WebViewClient? {
        return BaseWebViewClient()
    }

    /**
     * Open inner class, so it can read and update the activity's hasLoadFinished, consoleMap and
     * `url`. Subclasses can extend it through getmWebViewClient.
     */
    open inner class BaseWebViewClient: WebViewClient() {

        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, s, bitmap)
            Blog.d(TAG, "onPageStarted: $s")
        }

        override fun onLoadResource(view: WebView, url: String) {
            if (url.endsWith(".js")) {
                // Injects the console when the first script resource of a page loads, as long as
                // that page URL has not been marked in consoleMap. The check is skipped entirely
                // while enableConsole is false inside loadConsole.
                if (consoleMap[view.url] != true) {
                    loadConsole(view)
                }
            }

            super.onLoadResource(view, url)
            Blog.v(TAG, "onLoadResource: $url")
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Blog.e(TAG, "onReceivedError: $url" + " error?.errorCode" + error?.errorCode)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            Blog.d(TAG, "onReceivedHttpError: $url " + " statusCode:" + errorResponse?.statusCode)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Blog.d(TAG, "onPageFinished: $url")
            // Marks the page as capturable and, for service-number URLs, calls the page's
            // LingXiWebAPI.setAuthorization with the current access token.
            hasLoadFinished = true
            if (StringUtils.isServiceNumber(url)) {
                //给页面设置 token
                view.evaluateJavascript("javascript:LingXiWebAPI.setAuthorization('Bearer ${AuthManager.getInstance().accessToken}')", WebBrowserPageFinishedCallback(this))
            }
            // Runs on every finished load, without checking consoleMap, so a page loaded without
            // scripts still gets the console.
            loadConsole(view)
        }
    }

    /**
     * Tracks progress for analytics and the JavaScript crash monitor, and mirrors page titles into
     * the title bar.
     */
    open inner class BaseWebChromeClient: WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            VdsAgent.onProgressChangedStart(view, newProgress)
            super.onProgressChanged(view, newProgress)
            Blog.v(TAG, "onProgressChanged: ${view.url}, $newProgress")
            // The monitor is attached on every progress change unless the page URL contains the
            // excluded play path or buglyEnable is false.
            val disableBugly = view.url?.contains("room.example/play/WeChatNew") == true
            if (buglyEnable && !disableBugly) {
                CrashReport.setJavascriptMonitor(view, true)
            }
            VdsAgent.onProgressChangedEnd(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Blog.d(TAG, "onReceivedTitle: $title")

            // A null page title keeps the previous activity title, so the bar falls back to the
            // intent title or the last known one.
            title?.let {
                this@WebBrowserActivity.title = it
            }

            this@WebBrowserActivity.title?.let {
                titleView.text = it
            }
        }

    }

    open fun getmWebChromeClient(): WebChromeClient {
        return BaseWebChromeClient()
    }

    /**
     * Records the URL and user agent in crash reports, replacing semicolons with spaces, then
     * either shows the offline retry layout or loads the page.
     */
    open fun startLoadUrl(url: String) {
        Blog.d(TAG, "startLoadUrl:$url")
        CrashReport.putUserData(this, "url", url)
        val userAgent = webView.settings.userAgentString
        CrashReport.putUserData(this, "userAgent", userAgent.replace(";", " "))
        if (!NetworkUtil.isNetworkConnected(this)) {
            mStatusLayoutManager.showNetWorkErrorRetry()
            Blog.d(TAG, "startLoadUrl:无网络")
        } else {
            // The bearer token header is sent only when the URL starts with the backend base URL
            // and contains DIDI_REQUEST. All other loads go out without it.
            if (url.contains(DIDI_REQUEST) && url.startsWith(BackendEnv.getInstance().HOST.URL)) {
                webView.loadUrl(appendParameterToUrl(url), getHeader())
            } else {
                webView.loadUrl(appendParameterToUrl(url))
            }
        }
    }

    /**
     * Builds the bottom more/share popup each time the more button is tapped. The window is dimmed
     * to 0.3 alpha while it shows, and the dismiss listener restores it to 1.
     */
    @SuppressLint("InflateParams")
    private fun initPopWindow() {
        Blog.d(TAG, "initPopWindow")
        val rootView = LayoutInflater.from(this).inflate(R.layout.common_web_browser_more_popup, null)
        val popupWindow = PopupWindow().apply {
            contentView = rootView
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            setOnDismissListener { setBackgroundAlpha(1f) }
            animationStyle = R.style.PopWindowAnimation
        }

        setBackgroundAlpha(0.3f)
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        // Mirrors the showAtLocation call for the VdsAgent instrumentation.
        VdsAgent.showAtLocation(popupWindow, parent, Gravity.BOTTOM, 0, 0)
        val browserTopRecyclerView: RecyclerView = rootView.findViewById(R.id.browserTopRecyclerView)
        val browserLine: View = rootView.findViewById(R.id.browserLine)
        val browserBottomRecyclerView: RecyclerView = rootView.findViewById(R.id.browserBottomRecyclerView)
        val browserCancel: TextView = rootView.findViewById(R.id.browserCancel)
        browserCancel.setOnClickListener(WebBrowserCancelClickListener(popupWindow))
        initPopWindow(browserBottomRecyclerView, browserTopRecyclerView, popupWindow, browserLine)
    }

    /**
     * Chooses between the file-action layout and the page-share layout according to the
     * use_wps_open extra.
     */
    private fun initPopWindow(browserBottomRecyclerView: RecyclerView, browserTopRecyclerView: RecyclerView, popupWindow: PopupWindow, browserLine: View) {
        if (isUseWpsOpen) {
            initUseWpsOpen(browserBottomRecyclerView, browserTopRecyclerView, popupWindow, browserLine)
        } else {
            initNotUseWpsOpen(browserBottomRecyclerView, browserTopRecyclerView, popupWindow, browserLine)
        }
    }

    /**
     * File mode hides the top row and shows bottom items whose positions 0, 1 and 2 map to
     * forward, collect and open-in-other-app for the IMMessage passed in the intent.
     */
    private fun initUseWpsOpen(browserBottomRecyclerView: RecyclerView, browserTopRecyclerView: RecyclerView, popupWindow: PopupWindow, browserLine: View) {
        browserLine.visibility = View.GONE
        browserTopRecyclerView.visibility = View.GONE
        val webBrowserBottomAdapter = WebBrowserBottomAdapter()
        browserBottomRecyclerView.adapter = webBrowserBottomAdapter
        browserBottomRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        webBrowserBottomAdapter.setOnItemClickListener { _, adapterPosition ->
            Blog.d(TAG, "webBrowserBottomAdapter adapterPosition: ${adapterPosition}")

            // Without a message, a tap only logs and the popup stays open.
            message?.let {
                when (adapterPosition) {
                    0 -> WebBrowserHelper.forwardMessage(this, it)
                    1 -> WebBrowserHelper.addCollection(this, it)
                    2 -> WebBrowserHelper.openUseOtherApp(this, it)
                }
                popupWindow.dismiss()
            }
            if (message == null) {
                Blog.d(TAG, "adapterPosition:$adapterPosition initUseWpsOpen message is null")
            }
        }
        webBrowserBottomAdapter.addData(WebBrowserHelper.getWpsBrowserBottomRecyclerViewItemList(this))

        val screenWidth = ScreenUtil.getDisplayWidth()
        val itemWidth = 72f.dp2px() * webBrowserBottomAdapter.itemCount
        val itemSpacing = 3.dp2px().toInt()

        // Items are spread evenly only when the screen is wider than four 72dp items plus 8dp. The
        // count+1 gaps cover both edges and the space between items.
        if (screenWidth > 72f.dp2px() * 4 + 8.dp2px()) {
            val layoutParams = browserBottomRecyclerView
                .layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = 0
            browserBottomRecyclerView.layoutParams = layoutParams
            val remainCount = webBrowserBottomAdapter.itemCount + 1
            // At a density of 3 with three items on a 1080px screen: itemWidth is 648, itemSpacing
            // is 9, and space is (1080 - 648 - 18) / 4 = 103.5px.
            val space = (screenWidth - itemWidth - itemSpacing * 2) / remainCount
            browserBottomRecyclerView.addItemDecoration(WpsBrowserItemDecoration(space))
        }
    }

    /**
     * Page mode always fills the bottom row. The top row comes from WebBrowserHelper for the
     * current URL and is hidden when that list is empty.
     */
    private fun initNotUseWpsOpen(browserBottomRecyclerView: RecyclerView, browserTopRecyclerView: RecyclerView, popupWindow: PopupWindow, browserLine: View) {
        val webBrowserBottomAdapter = WebBrowserBottomAdapter()
        browserBottomRecyclerView.adapter = webBrowserBottomAdapter
        browserBottomRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        webBrowserBottomAdapter.setOnItemClickListener(WebBrowserBottomClickListener(this, popupWindow))
        webBrowserBottomAdapter.addData(WebBrowserHelper.getWebBrowserBottomRecyclerViewItemList(this))

        val datas = WebBrowserHelper.getWebBrowserTopRecyclerViewItemList(this, url)
        if (datas.size > 0) {
            val webBrowserTopAdapter = WebBrowserBottomAdapter()
            browserTopRecyclerView.adapter = webBrowserTopAdapter
            browserTopRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            webBrowserTopAdapter.setOnItemClickListener { _, adapterPosition ->
                popupWindow.dismiss()
                // Top items are told apart by their display text: either of the two share strings
                // goes to wxShare, and any other item saves a screenshot to the gallery.
                if (datas[adapterPosition].itemName == resources.getString(R.string.common_web_browser_bottom_item_share_to_moments) || datas[adapterPosition].itemName == resources.getString(R.string.common_web_browser_bottom_item_share_to_we_chat)) {
                    wxShare(adapterPosition, popupWindow)
                } else {
                    requestPermissionsAndShareImage(SHARE_TYPE_SAVE_TO_GALLERY)
                }
            }
            webBrowserTopAdapter.addData(datas)
        } else {
            browserLine.visibility = View.GONE
            browserTopRecyclerView.visibility = View.GONE
            // With the top row hidden, the bottom row is laid out for four 72dp items. At a
            // density of 3 on a 1080px screen, space = (1080 - 864) / 5 = 43.2px.
            val screenWidth = ScreenUtil.getDisplayWidth()
            val itemWidth = 72f.dp2px() * 4
            val itemSpacing = 8.dp2px().toInt()

            if (screenWidth > itemWidth + itemSpacing) {
                val layoutParams = browserBottomRecyclerView
                    .layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = 0
                browserBottomRecyclerView.layoutParams = layoutParams
                val space = (screenWidth - itemWidth) / 5
                browserBottomRecyclerView.addItemDecoration(WebBrowserItemDecoration(space))
            }
        }
    }

    private fun appendParameterToUrl(rawUrl: String): String {
        var url = rawUrl
        val currentTime = UUID.randomUUID().toString()
        if (needRequestId == true)
            try {
                val uri = Uri.parse(url)

                url += if (uri.queryParameterNames.isNullOrEmpty()) {
                    "?x-request-id=$currentTime"
                } else {
                    "&x-request-id=$currentTime"
                }

                Blog.i(TAG, "resultUrl = $url,currentTime = ${System.currentTimeMillis()}")
            } catch (e: Exception) {
                Blog.e(TAG, "parseUrl exception ${e.message}")
                e.printStackTrace()
            }
        return url
    }

    /**
     * Builds the bearer Authorization header from the current access token; startLoadUrl sends it
     * only for the matching backend requests.
     */
    private fun getHeader(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["Authorization"] = "Bearer ${AuthManager.getInstance().accessToken}"
        return map
    }

    /**
     * Only saving to the gallery asks for storage permissions, and both are requested as one
     * combined result. Other share types capture straight away. `scene` is passed through for the
     * share target.
     */
    @SuppressLint("CheckResult")
    private fun requestPermissionsAndShareImage(shareType: String, scene: Int = 0) {
        val needSaveToGallery = shareType == SHARE_TYPE_SAVE_TO_GALLERY
        if (needSaveToGallery) {
            // One Permission is emitted for both requests: granted means every permission was
            // granted. Denial with rationale and permanent denial show different toasts, and
            // nothing is captured in either case.
            RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission: Permission ->
                    if (permission.granted) {
                        captureWebViewAndShareImage(shareType, scene, needSaveToGallery)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showToast("权限被禁止，无法保存图片")
                    } else {
                        showToast("请在“设置→应用→灵犀→权限”中开启“读写手机存储”权限")
                    }
                }
        } else {
            captureWebViewAndShareImage(shareType, scene, needSaveToGallery)
        }
    }

    /**
     * Exits silently when no page has finished loading or when WXShareUtil.captureWebView returns
     * null.
     */
    private fun captureWebViewAndShareImage(shareType: String, scene: Int, needSaveToGallery: Boolean) {
        if (!hasLoadFinished) {
            Blog.d(TAG, "Url has not loaded finish!")
            return
        }
        val bitmap = WXShareUtil.captureWebView(webView) ?: return
        // Kept in promptDialog so onPause can dismiss it. CaptureCallback receives the bitmap and
        // share details once the file is written.
        promptDialog = DialogUtils.createPromptDialog(this, "", true)
        promptDialog?.let {
            it.show()
            VdsAgent.showDialog(it)
        }
        // WXShareUtil.bitmapSaveFile writes the bitmap, and its result is observed on the main
        // thread so CaptureCallback can touch UI.
        WXShareUtil.bitmapSaveFile(this, bitmap, needSaveToGallery)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CaptureCallback(bitmap, this, needSaveToGallery, shareType, scene))
    }

    /**
     * Offers a single save-image entry. The linked map keeps entries in insertion order for the
     * bottom dialog, and the listener gets the hit test result, whose extra holds the image URL or
     * data.
     */
    @SuppressLint("CheckResult")
    private fun showLongClickDialog(hitTestResult: WebView.HitTestResult?) {
        val bottomRecyclerViewItemList = linkedMapOf<String, View.OnClickListener>()
        bottomRecyclerViewItemList.put("保存图片", WebBrowserSaveImageClickListener(this, hitTestResult))
        DialogUtils.showCommonBottomDialog(this, bottomRecyclerViewItemList)
    }

    /**
     * Adds FLAG_DIM_BEHIND and sets the window's alpha, which dims the whole activity behind the
     * popup.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        val params = window.attributes
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        params.alpha = alpha
        window.attributes = params
    }

    private fun wxShare(adapterPosition: Int, popupWindow: PopupWindow) {
        // Position 0 maps to scene 0 and any other position to scene 1, for the share target.
        val scene = when {
            adapterPosition != 0 -> 1
            else -> 0
        }
        // Engagement pages share a screenshot, and only when WXShareUtil.checkVersionValid()
        // passes. Other pages share article info read from the page.
        if (isEngagementUrl) {
            if (WXShareUtil.checkVersionValid()) {
                requestPermissionsAndShareImage(SHARE_TYPE_WX, scene)
            }
        } else {
            shareToWeChatAndMoments(scene, popupWindow)
        }
    }

    private fun shareToWeChatAndMoments(scene: Int, popupWindow: PopupWindow) {
        mAgentWeb?.let {
            // Asks the page's LingXiWebAPI.getArticleInfo() for its article data. The JSON string
            // result is passed with the current title and URL to WebBrowserHelper.shareToWeChat.
            it.webCreator?.webView?.evaluateJavascript("javascript:LingXiWebAPI.getArticleInfo()") { value: String ->
                Blog.i(TAG, "shareToWeChatView evaluateJavascript: $value scene:$scene")
                WebBrowserHelper.shareToWeChat(this@WebBrowserActivity, scene, value, title, getGetUrl())
            }
        }
    }

    /**
     * Prefers the web view's current URL, so redirects and in-page navigation are reflected, and
     * falls back to the intent URL while the view has none.
     */
    protected fun getGetUrl(): String {
        return if (TextUtils.isEmpty(webView.url))
            url!!
        else
            webView.url!!
    }

    private fun checkEngagementUrl() {
        // Reads the extra directly because ARouter injection has not run yet. A missing extra
        // becomes "", which onCreate later rejects.
        val stringExtra = intent?.getStringExtra(URL_TAG) ?: ""
        url = stringExtra
        isEngagementUrl = StringUtils.isEngagementUrl(stringExtra)
        // Whole-document drawing lets a capture include off-screen content. It is enabled only for
        // pages that may be captured.
        if (isEngagementUrl || StringUtils.canSaveScreenCaptureToGallery(url)) {
            WebView.enableSlowWholeDocumentDraw()
        }
    }

    private fun loadConsole(view: WebView) {
        // Does nothing until five title taps set enableConsole, or while the page has no URL yet.
        if (enableConsole && view.url != null) {
            Blog.d(TAG, "loadConsole:url= ${view.url}")
            try {
                val fileName = "vconsole.min.js"
                val inputStream = assets.open(fileName)
                // Sizes the buffer from available() and reads once, then evaluates the whole
                // vconsole.min.js asset as script in the page.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                val result = String(buffer)
                view.evaluateJavascript(result, object : ValueCallback<String?> {
                    override fun onReceiveValue(value: String?) {
                        Blog.d(TAG, "loadConsole: $value")
                    }
                })
                // Marked only after a successful evaluate call. A failure leaves the page
                // unmarked, so the next script load tries again.
                consoleMap[view.url!!] = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves a long-pressed image, given as a web URL or as base64 data, on the IO scheduler, then
     * reports the result with a toast on the main thread. A null input fails at once.
     */
    internal fun saveImage(url: String?) {
        if (url == null) {
            showToast("图片保存失败")
            return
        }
        val compositeDisposable = Observable.just(url).subscribeOn(Schedulers.io())
            .flatMap { url1: String ->
                try {
                    var success = false
                    var path: String? = null
                    if (URLUtil.isValidUrl(url1)) {
                        // Blocks the IO thread until Glide has downloaded the image into its cache
                        // file, then copies that file into the system image folder under a
                        // generated name with a .JPEG extension.
                        val file = Glide.with(applicationContext).downloadOnly().load(url1).submit().get()
                        val fileName = FileUtil.generateFileName() + ".JPEG"
                        val imageFile = File(FileUtil.getSystemImagePath(), fileName)
                        path = imageFile.absolutePath
                        // FileUtil.copy returning -1 counts as failure; any other value counts as
                        // success.
                        if (FileUtil.copy(
                                file.absolutePath,
                                imageFile.absolutePath) != -1L) {
                            success = true
                        }
                    } else {
                        // Data URIs are cut at the comma: "data:image/png;base64,AAAA" yields
                        // "AAAA". Input without a comma is decoded as plain base64.
                        val dataPrefix = ","
                        val spit = if (url1.contains(dataPrefix))
                            url1.split(dataPrefix)[1]
                        else
                            url1
                        // If the bytes do not form an image, decodeByteArray returns null and the
                        // save counts as failed.
                        val bytes = Base64.decode(spit, Base64.NO_WRAP)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        if (bitmap != null) {
                            val file = FileUtil.saveBitmap2file(bitmap)
                            if (file != null) {
                                path = file.absolutePath
                                success = true
                            }
                        }
                    }
                    // Only successful saves are announced to the gallery, so the new file shows up
                    // in photo apps.
                    if (success && path != null) {
                        ImageUtils.updateGallery(this@WebBrowserActivity, path)
                    }
                    return@flatMap Observable.just(success)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached only after an exception, so download, decode and file errors all end as
                // a failed save.
                Observable.just(false)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isSaveSuccess ->
                if (isSaveSuccess) {
                    ToastUtils.showSuccessImageToast(this, "图片已保存到手机")
                } else {
                    ToastUtils.showFailImageToast("图片保存失败")
                }
            }
        // Adding the subscription to mDisposable ties its lifetime to the base activity's
        // disposable container.
        compositeDisposable.addTo(mDisposable)
    }

}
