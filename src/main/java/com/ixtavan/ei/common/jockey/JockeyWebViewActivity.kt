/*
 * Hosts a web page inside the inherited browser activity and links it to native code over two
 * channels: Jockey events, registered from a class list read on a background thread, and a shared
 * JsBridge instance. A custom web view client routes each navigation by scheme or host to payment
 * apps, the dialer, an auth-code redirect or a header-carrying load, and adds screen width and
 * network parameters to http links. File inputs from the page are served by a picker or the
 * camera, and the result comes back through onActivityResult to the stored upload callback. Back
 * presses go to the page when its current URL is listed as handling back itself, and to the native
 * stack otherwise. Screen brightness is raised on resume and restored on pause when the launching
 * intent asks for it.
 */
package com.ixtavan.ei.common.jockey

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.event.UpdateApproveInfoEvent
import com.ixtavan.ei.common.jockey.jsbridge.JsBridge
import com.ixtavan.ei.common.provider.BaiduLocationProvider
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity
import com.ixtavan.ei.common.webbrowser.WebBrowserActivityViewModel
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.FileProviderUtils
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ReflectUtil
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.baijiahulian.jockeyjs.Jockey
import com.baijiahulian.jockeyjs.JockeyHandler
import com.baijiahulian.jockeyjs.JockeyImpl
import com.just.agentweb.WebViewClient
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 支持 Jockey 与 JsBridge 交互的 WebView 页面
 */
@Route(path = "/common/jockey_webview")
class JockeyWebViewActivity : WebBrowserActivity() {

    /**
     * Assigned in initJockey, which initView calls; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mJockey: Jockey
    /**
     * Pending upload callback stored by onShowFileChooser; every path that answers it sets it back
     * to null, so the page gets one reply per request.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Camera output file. It is paired with photoUri, which onActivityResult hands back to the
     * page for REQUEST_TAKE_PHOTO.
     */
    private var photoSaveFile: File? = null
    private var photoUri: Uri? = null

    /**
     * Maps an event name, taken from the JockeyEvent annotation, to its handler. It is a var
     * because the setJockeyEvents subscriber reassigns it, with the same map the background step
     * filled.
     */
    private var mJockeyEvents = ConcurrentHashMap<String, JockeyHandlerWrapper>()
    /**
     * Maps a request code to the handler waiting for that result. The entry is removed when the
     * result arrives, so each registration fires once; registering the same code again replaces
     * the earlier handler.
     */
    private val mForResultEvents = ConcurrentHashMap<Int, JockeyHandlerWrapper>()

    /**
     * URLs whose pages handle back themselves through Jockey; the sibling list covers JsBridge.
     * Both are exposed through getters, and pageBackByNative removes the current page URL from
     * them.
     */
    private val handleBackEventByH5Urls = ArrayList<String>()
    private val handleJsBridgeBackEventByH5Urls = ArrayList<String>()

    // 是否调整屏幕亮度
    private var shouldBoostLight = false
    /**
     * Set in onCreate from the current brightness and written back in onPause; 255f is also the
     * value used when boosting.
     */
    private var defalutLight = 255f

    //jsBridge
    private var jsBridge:JsBridge =JsBridge.default

    /**
     * Returns null, so no client is supplied through this hook; the navigation client is installed
     * by initJockey through Jockey instead.
     */
    override fun getmWebViewClient(): WebViewClient? {
        return null
    }

    /**
     * Returns the live list, so a caller that adds a URL changes what onBackPressed checks.
     */
    fun getHandleBackEventByH5Urls(): ArrayList<String> {
        return handleBackEventByH5Urls
    }

    fun getHandleJsBridgeBackEventByH5Urls(): ArrayList<String> {
        return handleJsBridgeBackEventByH5Urls
    }

    /**
     * Builds a new client on each call.
     */
    override fun getmWebChromeClient(): com.just.agentweb.WebChromeClient {
        return JockerWebChromeClient()
    }

    override fun getIntentData() {
        super.getIntentData()
        // Read here so that onResume and onPause can check the flag.
        shouldBoostLight = intent.getBooleanExtra(SHOULDBOOSTLIGHT, false)
    }

    /**
     * Order matters: super.initView must supply the web view, and initJockey must run before
     * setJockeyEvents, whose subscriber calls mJockey.on.
     */
    override fun initView() {
        super.initView()
        initWebView()
        initJockey()
        initJsBridge()
        setJockeyEvents()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        // A failure to accept third-party cookies is only logged, so page setup continues.
        try {
            // 接受第三方cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 下载监听器
        webView.setDownloadListener { url, _, _, _, _ ->
            // webview下载监听事件
            try {
                // Every download link goes to whatever app handles a VIEW intent for it; if no app
                // does, startActivity throws and a failure toast is shown instead.
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showFailImageToast(R.string.common_download_url_error)
            }
        }
    }

    private fun initJockey() {
        // Uses the shared default instance and binds it to this activity's web view.
        mJockey = JockeyImpl.getDefault()
        mJockey.configure(webView)
        mJockey.setWebViewClient(JockerWebViewClient())
    }

    /**
     * 初始JSBridge
     */
    private fun initJsBridge(){
        // The default instance is shared, so the release in onDestroy acts on this same object.
        jsBridge=JsBridge.default
        jsBridge.registerJsBridgeEvents(this,webView)
    }

    /**
     * 微信支付的referer
     */
    private fun addWxPayReferer(url: String) {
        // When the URL matches none of the hosts, the Referer header is still sent, with an empty
        // value.
        var referer = ""
        val extraHeaders = HashMap<String, String>()
        when {
            // Hosts are tested in order and the first match wins; for two of them
            // AppConfig.isProduceEnv selects a production or test referer.
            url.contains("cxaone.cn") -> referer = if (AppConfig.isProduceEnv) {
                // 内嵌H5的地址，生产的
                "https://pay.cxaone.cn/payment.html"
            } else {
                // 内嵌H5的地址，测试的
                "https://uat2-pay.cxaone.cn/payment.html"
            }
            url.contains("caocaokeji.cn") -> referer = "https://mobile.caocaokeji.cn"
            url.contains("xiaojukeji.com") -> referer = "https://open.es.xiaojukeji.com"
            url.contains("ikang.com") -> referer = if (AppConfig.isProduceEnv ) {
                // iKang的内嵌H5的地址，生产的
                "https://ee.ikang.com/employee/PaymentStyle"
            } else {
                // iKang的内嵌H5的地址，测试的
                "http://uat.ee.ikang.com/employee/PaymentStyle "
            }
        }
        extraHeaders["Referer"] = referer
        Blog.d(TAG, "addWxPayReferer referer=$referer")
        // Loads the URL here with the header; shouldOverrideUrlLoading then returns true, so the
        // web view does not load it a second time without the header.
        webView.loadUrl(url, extraHeaders)
    }

    private fun setJockeyEvents() {
        // Each entry is a fully qualified class name. The map step reflects over the classes on
        // the io thread, and ioToMain delivers the filled map to the main thread, where the
        // handlers are registered.
        Observable.fromArray<Array<String>>(JockeyConfig.getJockeyEvents())
                .map { events ->
                    for (event in events) {
                        try {
                            val handlerClass = JockeyHandlerWrapper::class.java
                            val methodClass: Class<*> = Class.forName(event)
                            // A class that does not extend JockeyHandlerWrapper is skipped
                            // silently, and so is one whose annotation is missing or empty. Two
                            // classes with the same key leave the later one in the map.
                            val checkClass = handlerClass.isAssignableFrom(methodClass)
                            // 检测类是否继承自 JockeyHandlerWrapper
                            if (checkClass) {
                                val annotation = methodClass.getAnnotation(JockeyEvent::class.java)
                                if (annotation == null || TextUtils.isEmpty(annotation.value)) {
                                    continue
                                }
                                val eventKey = annotation.value
                                // newInstance needs an accessible no-argument constructor; if that
                                // fails, the exception is caught and logged and the class is
                                // skipped.
                                mJockeyEvents[eventKey] = methodClass.newInstance() as JockeyHandlerWrapper
                            }
                        } catch (e: InstantiationException) {
                            e.printStackTrace()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        } catch (e: ClassNotFoundException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Returns the same map object, so the subscriber's assignment keeps the
                    // instance that was filled.
                    return@map mJockeyEvents
                }
                .ioToMain()
                .subscribe { events ->
                    mJockeyEvents = events
                    // 为每个事件注册 Jockey 回调，交给对应的 JockeyHandlerWrapper 处理
                    for (eventKey in events.keys) {
                        // Each handler captures its own eventKey and looks up the wrapper only
                        // when called, through callJockeyAction, so a wrapper that is replaced
                        // later is still found.
                        mJockey.on(eventKey, object : JockeyHandler() {
                            override fun doPerform(payload: MutableMap<Any, Any>?) {
                                callJockeyAction(eventKey, payload)
                            }
                        })
                    }
                }
                .addTo(mDisposable)
    }

    /**
     * Turns off every key before clearing the map, so callJockeyAction finds nothing after
     * destroy.
     */
    private fun unsetJockeyEvents() {
        for (key in mJockeyEvents.keys) {
            mJockey.off(key)
        }
        mJockeyEvents.clear()
    }

    /**
     * A null or unknown method name does nothing; otherwise the wrapper receives this activity,
     * Jockey, the web view and the payload.
     */
    fun callJockeyAction(method: String?, message: Map<Any, Any>?) {
        val handler = mJockeyEvents[method]
        handler?.doPerform(this, mJockey, webView, message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        // Reads brightness after creation and before any boost in onResume, which is the value
        // onPause restores.
        defalutLight = ScreenUtil.getLight(this)
    }

    override fun onClick(v: View) {
        // Sends the toolbar back button through onBackPressed, so pages that handle back see it
        // the same way as the hardware key.
        if (v == backImageView) {
            onBackPressed()
        } else {
            super.onClick(v)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here by returning true, so the superclass never handles
        // it.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        // The approval check reads the current URL before super.onDestroy runs; after that, Jockey
        // handlers are removed, pending result wrappers are dropped and the bridge is released,
        // and the location provider is stopped last.
        updateApproveInfoEvent()
        unsetJockeyEvents()
        mForResultEvents.clear()
        jsBridge.release()
        super.onDestroy()
        BaiduLocationProvider.getInstance().stop()
    }

    // 离开审批页面时通知更新审批信息
    private fun updateApproveInfoEvent() {
        //shenPiUrl是审批界面
        if (BackendEnv.instance.HOST.shenPiUrl == url) {
            // Posts only when the page's URL exactly equals the approval page address.
            EventBus.getDefault().post(UpdateApproveInfoEvent())
        }
    }

    override fun createViewModel(): WebBrowserActivityViewModel {
        // Gets the view-model class from the superclass's generic type and uses the custom factory
        // when one is provided.
        val viewModelClass = ReflectUtil.getGenericType<WebBrowserActivityViewModel>(JockeyWebViewActivity::class.java.superclass!!)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(viewModelClass)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(viewModelClass)
        }
    }

    override fun onBackPressed() {
        KeyBoardUtil.hideKeyBoard(this, webView)
        // The JsBridge list is checked first, so a URL in both lists is sent only to JsBridge. The
        // BackType of 0 equals CLICK_BACK_TYPE_BACK.
        if (handleJsBridgeBackEventByH5Urls.contains(webView.url)) {
            val jsnObj= JSONObject()
            jsnObj.put("BackType",0)
            // Native 调用H5--传入的是JSONObject
            webView.callHandler("getPageBack",jsnObj)
        } else if (handleBackEventByH5Urls.contains(webView.url)) {
            val message = HashMap<String, Any>()
            message["BackType"] = CLICK_BACK_TYPE_BACK
            // No native back happens in either page branch; what follows is left to the page.
            mJockey.send("getPageBack", webView, message)
        } else {
            pageBackByNative(CLICK_BACK_TYPE_BACK)
        }
    }

    private fun chooseFile(params: WebChromeClient.FileChooserParams?) {

        var chooseType = CHOOSE_FILE_TYPE_DEFAULT
        if (params?.isCaptureEnabled == true) {
            // With capture on, the first image or video type decides and ends the loop; other
            // types are ignored, and if none match, DEFAULT remains.
            params.acceptTypes?.let { acceptTypes ->
                loop@ for (acceptType in acceptTypes) {
                    Blog.d(TAG, "acceptTypes.forEach=$acceptType")
                    when (acceptType) {
                        CHOOSE_FILE_ACCEPT_IMAGE -> {
                            chooseType = CHOOSE_FILE_TYPE_CAMERA
                            break@loop
                        }
                        CHOOSE_FILE_ACCEPT_VIDEO -> {
                            chooseType = CHOOSE_FILE_TYPE_VIDEO
                            break@loop
                        }
                    }
                }
            }
        } else {
            // Without capture, every type is scanned and the last relevant one decides, except
            // that video after image merges into IMAGE_AND_VIDEO.
            params?.acceptTypes?.forEach {
                Blog.d(TAG, "acceptTypes.forEach=$it")
                when (it) {
                    CHOOSE_FILE_ACCEPT_IMAGE -> {
                        chooseType = CHOOSE_FILE_TYPE_IMAGE
                    }
                    CHOOSE_FILE_ACCEPT_VIDEO -> {
                        chooseType = if (chooseType == CHOOSE_FILE_TYPE_IMAGE) {
                            CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO
                        } else {
                            CHOOSE_FILE_TYPE_VIDEO_SELECT
                        }
                    }
                }
            }
        }

        Blog.d(TAG, "chooseFile: chooseType=$chooseType")
        var caption = "File Chooser"
        val acceptType: String
        // The picker branches differ only in MIME type and caption. All allow multiple selection
        // and share REQUEST_FILE_CHOOSER, so onActivityResult treats them alike; the two capture
        // types go to takePhoto.
        when (chooseType) {
            CHOOSE_FILE_TYPE_IMAGE -> {
                acceptType = "image/*"
                caption = "Image Chooser"
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = acceptType
                // 是否允许多选
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, caption), REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_VIDEO_SELECT -> {
                acceptType = "video/*"
                caption = "Video Chooser"
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = acceptType
                // 是否允许多选
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, caption), REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO -> {
                acceptType = "*/*"
                caption = "Image Chooser"
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = acceptType
                // 是否允许多选
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, caption), REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_CAMERA -> {
                takePhoto(CHOOSE_FILE_TYPE_CAMERA)
            }
            CHOOSE_FILE_TYPE_VIDEO -> {
                takePhoto(CHOOSE_FILE_TYPE_VIDEO)
            }
            else -> {
                // The default branch keeps the caption "File Chooser".
                acceptType = "*/*"
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = acceptType
                // 是否允许多选
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, caption), REQUEST_FILE_CHOOSER)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun takePhoto(chooseType: Int) {
        // RxPermissions emits a single boolean that is true only when all three permissions are
        // granted.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val imageCaptureIntent = Intent()
                        if (chooseType == CHOOSE_FILE_TYPE_CAMERA) {
                            imageCaptureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                            // The timestamp in the file name gives each capture a new file under
                            // DCIM/camera.
                            photoSaveFile = FileUtil.create(Environment.getExternalStorageDirectory().path + "/DCIM/camera/IMG_" + System.currentTimeMillis() + ".jpg")
                        } else {
                            imageCaptureIntent.action = MediaStore.ACTION_VIDEO_CAPTURE
                            photoSaveFile = FileUtil.create(Environment.getExternalStorageDirectory().path + "/DCIM/camera/VIDEO_" + System.currentTimeMillis() + ".mp4")
                        }
                        // From API 24, file URIs cannot cross app boundaries, so a content URI
                        // from FileProviderUtils is passed with a read grant.
                        if (Build.VERSION.SDK_INT >= 24/* Build.VERSION_CODES.N */) {
                            //兼容android7.0，使用共享文件的形式
                            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // Stored because, with EXTRA_OUTPUT set, the camera returns no data URI;
                        // onActivityResult wraps photoUri in an intent instead.
                        photoUri = FileProviderUtils.uriFromFile(this, photoSaveFile)
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO)
                    } else {
                        // On denial, the page's input receives null, so it is not left waiting.
                        ToastUtils.showFailImageToast(R.string.common_permission_request_failed)
                        cancelFilePathCallback()
                    }
                }
    }

    /**
     * Turns a result intent into a URI array. Picking three files gives a clipData count of 3 and
     * three URIs; when a data string is also present, it replaces them with that single URI. A
     * null intent gives an empty array.
     */
    private fun onActivityResultAboveL(intent: Intent?) {
        if (mUploadCallbackAboveL == null) {
            return
        }
        var results: Array<Uri?> = arrayOf()
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                results = arrayOfNulls(clipData.itemCount)
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    results[i] = item.uri
                }
            }
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        @Suppress("UNCHECKED_CAST")
        mUploadCallbackAboveL?.onReceiveValue(results as Array<Uri>)
        // Cleared so a later result cannot call the same callback again.
        mUploadCallbackAboveL = null
    }

    private fun cancelFilePathCallback() {
        // Passing null tells the web view that the chooser was cancelled.
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Blog.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data is null=${data == null}")
        // Removed so the wrapper fires only once. Wrappers are checked first, then JsBridge, and
        // only then the local codes, because request codes from the three sources can be equal.
        val wrapper = mForResultEvents.remove(requestCode)
        if (wrapper != null) {
            wrapper.onActivityResult(requestCode, resultCode, data)
            return
        }
        // onActivityResult requestCode 常量可能会相等，优先使用自定义的回调，如果已经回调不再执行下面的逻辑
        if (jsBridge.onActivityResult(requestCode, resultCode, data)){
            return
        }
        // Any non-OK result that neither a wrapper nor the bridge claimed cancels the pending
        // upload, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            cancelFilePathCallback()
            return
        }
        when (requestCode) {
            REQUEST_FILE_CHOOSER -> {
                // Does nothing when no upload is pending.
                mUploadCallbackAboveL ?: return
                onActivityResultAboveL(data)
            }
            REQUEST_TAKE_PHOTO -> {
                mUploadCallbackAboveL ?: return
                // Wraps photoUri as intent data so onActivityResultAboveL's data-string path gives
                // one URI.
                val intent = Intent()
                intent.data = photoUri
                onActivityResultAboveL(intent)
            }
        }
    }

    /**
     * Fetches an auth code and loads the redirectUri query parameter with the code attached. A
     * redirect with no query gets "?authorizationCode=C", one with a query gets
     * "&authorizationCode=C", and one that already has the parameter is loaded unchanged.
     */
    private fun formatLingxiSchema(url: String) {
        Blog.d(TAG, "formatLingxiSchema url=$url")
        mStatusLayoutManager.showLoading()

        // Throwing inside the success lambda is caught by RxJava's lambda observer and passed to
        // the error consumer below, which shows the retry view.
        mViewModel.getIxtavanAuthCode().subscribe({
            mStatusLayoutManager.hideLoading()
            mStatusLayoutManager.showContent()
            Blog.d(TAG, "getAuthCode:$it")
            if (TextUtils.isEmpty(it)) {
                throw ApiException(-1, "AuthCode为空")
            }
            var finalUrl: String? = null
            try {
                val redirectUri = Uri.parse(url).getQueryParameter("redirectUri")
                // A missing or non-whitelisted redirect loads nothing; the loading view has
                // already been hidden.
                if (redirectUri == null || !isWhiteList(redirectUri)) {
                    return@subscribe
                }
                finalUrl = redirectUri
                val richUrl = Uri.parse(redirectUri)
                finalUrl = if (richUrl.queryParameterNames == null || richUrl.queryParameterNames.isEmpty()) {
                    "$redirectUri?authorizationCode=$it"
                } else if (!richUrl.queryParameterNames.contains("authorizationCode")) {
                    "$redirectUri&authorizationCode=$it"
                } else {
                    redirectUri
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            webView.loadUrl(finalUrl!!)
        }, {
            mStatusLayoutManager.hideLoading()
            mStatusLayoutManager.showNetWorkErrorRetry()
            it.printStackTrace()
            Blog.d(TAG, "throwable:${it.message}")
        }).addTo(mDisposable)
    }

    /**
     * 将石墨登录地址中的 eiThird/admin/shimo/login 替换为 eiThird/shimo/login，并带上 Authorization 请求头加载
     */
    private fun formatShimoLoginSchema(url: String) {
        // Rewrites the admin login path to the plain login path and sends the current access token
        // in the Authorization header.
        val extraHeaders = HashMap<String, String>()
        val finaUrl = url.replace("eiThird/admin/shimo/login", "eiThird/shimo/login")
        extraHeaders["Authorization"] = AuthManager.instance.accessToken
        webView.loadUrl(finaUrl, extraHeaders)
    }

    private fun startWeMeet(url: String) {
        try {
            // Hands the meeting URL to an external app; if none handles it, the failure is only
            // logged.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            Blog.i(TAG, "腾讯视频会议打开失败 ${e.message}")
            e.printStackTrace()
        }
    }

    /** Whether the url starts with an address of Rock's url_start_whitelist or with the app's own backend. */
    private fun isWhiteList(url: String): Boolean {
        // Prefix match against the configured whitelist plus the backend host URL; the first
        // matching address returns true.
        for (address in RockUtils.getUrlStartWhitelist() + BackendEnv.instance.HOST.URL) {
            if (url.startsWith(address)) {
                Blog.i(TAG, "isWhiteList $url true ")
                return true
            }
        }
        Blog.i(TAG, "isWhiteList $url false ")
        return false
    }

    inner class JockerWebViewClient : BaseWebViewClient() {

        /**
         * Branches are tested in order and the first match is handled. Only the last branch lets
         * the base client act on the URL, with width parameters added; every other branch, and any
         * URL that matches none, returns true. A login URL that fails the whitelist falls through
         * to the http branch.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Blog.d(TAG, "shouldOverrideUrlLoading url: $url")
            when {
                url.startsWith("alipays:") || url.startsWith("alipay") -> {
                    startPayActivity(url, PayType.ALI_PAY)
                }
                url.startsWith("weixin://wap/pay?") -> {
                    startPayActivity(url, PayType.WX_PAY)
                }
                url.contains("wx.tenpay.com") -> {
                    //微信支付的referer
                    addWxPayReferer(url)
                }
                url.startsWith("lingxi-internal") -> {
                    formatLingxiSchema(url)
                }
                url.contains("eiThird/admin/shimo/login") && isWhiteList(url) -> {
                    formatShimoLoginSchema(url)
                }
                url.startsWith("tel:") -> {
                    callPhone(url)
                }
                url.startsWith("wemeet:") -> {
                    startWeMeet(url)
                }
                url.startsWith("http") || url.startsWith("jockey")|| isWhiteList(url)-> {
                    // jockey-scheme URLs also reach the base client here; checkWebUrlScreenWidth
                    // returns non-http URLs unchanged.
                    return super.shouldOverrideUrlLoading(view, checkWebUrlScreenWidth(url))
                }
            }
            return true
        }
    }

    inner class JockerWebChromeClient : BaseWebChromeClient() {

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {

            Blog.d(TAG, "onShowFileChooser")
            // Stored before chooseFile runs, so every picker, camera or denial path can answer it;
            // returning true tells the web view that the app will call back.
            mUploadCallbackAboveL = filePathCallback
            chooseFile(fileChooserParams)
            return true
        }

        /**
         * Returning true marks each console message as handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // 消费所有控制台消息
            return true
        }
    }

    /**
     * For a back press, the current URL is removed from both page-handled lists before the native
     * back; any other type finishes the activity outright.
     */
    fun pageBackByNative(type: Int) {
        if (type == CLICK_BACK_TYPE_BACK) {
            handleBackEventByH5Urls.remove(webView.url)
            handleJsBridgeBackEventByH5Urls.remove(webView.url)
            super.onBackPressed()
        } else {
            finish()
        }
    }

    fun startForResult(intent: Intent?, requestCode: Int, wrapper: JockeyHandlerWrapper?) {
        // The wrapper must be non-null, or the !! throws before the activity is started.
        mForResultEvents[requestCode] = wrapper!!
        startActivityForResult(intent, requestCode)
    }

    /**
     * When no installed app handles the scheme, startActivity throws and a toast specific to the
     * pay type is shown.
     */
    private fun startPayActivity(url: String, payType: PayType) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            when (payType) {
                PayType.ALI_PAY -> {
                    ToastUtils.showFailImageToast(R.string.common_check_alipay)
                }
                PayType.WX_PAY -> {
                    ToastUtils.showFailImageToast(R.string.common_check_wxpay)
                }
            }
        }
    }

    private fun callPhone(url: String) {
        try {
            Blog.d(TAG, "callPhone phoneNumber=$url")
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 为网页地址追加屏幕宽度、网络类型等参数
     *  @param url 要处理的地址
     */
    fun checkWebUrlScreenWidth(url: String): String {
        // Adds sw, pw, d and net to http URLs. On a screen 1080 px wide with density 3.0, that
        // gives sw=360.0 and pw=1080.0. A network class of 2 gives "3G", 3 gives "4G", 10 gives
        // "wifi", and any other value gives "2G".
        var finaUrl = url
        if (!url.startsWith("http")){
            return finaUrl
        }
        val sedensity = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val pwidth = resources.displayMetrics.widthPixels.toFloat()
        val nettype = NetworkUtil.getNetworkClass(this)
        var s_nettype = "2G"
        if (2 == nettype) {
            s_nettype = "3G"
        } else if (3 == nettype) {
            s_nettype = "4G"
        } else if (10 == nettype) {
            s_nettype = "wifi"
        }
        try {
            val uri = Uri.parse(finaUrl)
            finaUrl = if (uri == null) {
                "$finaUrl?sw=$sedensity"
            } else if (uri.queryParameterNames == null || !uri.queryParameterNames.contains("sw")) {
                uri.buildUpon().appendQueryParameter("sw", "$sedensity").build().toString()
            } else {
                finaUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If parsing throws, sw is appended as a plain query string.
            finaUrl = "$finaUrl?sw=$sedensity"
        }
        val widthUri = Uri.parse(finaUrl)
        // The pw check keeps the pw, d and net trio from being added twice, and the hierarchical
        // check skips opaque URIs, which have no query to extend.
        if (widthUri.isHierarchical && !widthUri.queryParameterNames.contains("pw")) {
            finaUrl = widthUri.buildUpon().appendQueryParameter("pw", "$pwidth").appendQueryParameter("d", "s").appendQueryParameter("net", s_nettype).build().toString()
        }
        return finaUrl
    }

    override fun onResume() {
        super.onResume()
        // 设置页面时调整屏幕亮度
        if (shouldBoostLight) {
            // Sets full brightness on every resume; onPause restores the value read in onCreate.
            ScreenUtil.setLight(this, 255f)
        }
    }

    override fun onPause() {
        super.onPause()
        // 离开页面时调还原屏幕亮度
        if (shouldBoostLight) {
            ScreenUtil.setLight(this, defalutLight)
        }
    }

    companion object {

        /**
         * Public back type; onBackPressed also sends the literal 0 to JsBridge pages.
         */
        const val CLICK_BACK_TYPE_BACK = 0
        //拍照请求码
        private const val REQUEST_TAKE_PHOTO = 1050

        /**
         * These local request codes are checked only after wrappers and JsBridge have declined a
         * result.
         */
        private const val REQUEST_FILE_CHOOSER = 1002
        /**
         * CAMERA and VIDEO start a capture; every other type opens a picker.
         */
        private const val CHOOSE_FILE_TYPE_DEFAULT = 0
        private const val CHOOSE_FILE_TYPE_IMAGE = 1
        private const val CHOOSE_FILE_TYPE_VIDEO_SELECT = 2
        private const val CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO = 3
        private const val CHOOSE_FILE_TYPE_CAMERA = 4
        private const val CHOOSE_FILE_TYPE_VIDEO = 5
        private const val CHOOSE_FILE_ACCEPT_IMAGE = "image/*"
        private const val CHOOSE_FILE_ACCEPT_VIDEO = "video/*"
        private const val TAG = "JockeyWebViewActivity"

        /**
         * Intent extra key read in getIntentData.
         */
        const val SHOULDBOOSTLIGHT = "shouldBoostLight"

        /**
         * Chooses the failure toast in startPayActivity.
         */
        enum class PayType {
            ALI_PAY, WX_PAY
        }
    }
}
