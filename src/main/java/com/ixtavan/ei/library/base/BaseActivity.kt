/*
 * Base activity that builds each screen from a title bar plus a state-switching container.
 * onCreate registers with EventBus and builds the title bar through TitleBarHelper. It then colors
 * the status bar, builds the StateLayoutManager from getLayout, adds its root to baseContainer and
 * creates the CompositeDisposable. onDestroy reverses the EventBus registration and disposes the
 * CompositeDisposable. State-layout callbacks and network changes land in empty open hooks for
 * subclasses to override, and resources are pinned to a fixed font scale.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.library.NetworkChangeListener
import com.ixtavan.ei.library.NetworkChangeReceiver
import com.ixtavan.ei.library.R
import com.ixtavan.ei.library.event.EnterChatEvent
import com.ixtavan.ei.library.utils.StatusBarUtil
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Activity 基础基类
 */
abstract class BaseActivity : AppCompatActivity(), ITitleBar, IStatusLayout, NetworkChangeListener {
    /**
     * Assigned only by initStatusLayout, which onCreate calls; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mStatusLayoutManager: StateLayoutManager
    private var contentLayout: View? = null
    /**
     * Created in onCreate and disposed in onDestroy; anything added after disposal is disposed at
     * once.
     */
    lateinit var mDisposable: CompositeDisposable
    /**
     * Non-null only between registerNetworkChangeListener(true) and the matching false call.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    private var handler: Handler? = null
    open fun getHandler(): Handler {
        if (handler == null) {
            handler = Handler(mainLooper)
        }

        return handler!!
    }


    /**
     * Valid only after onCreate, because casting the still-null contentLayout to RelativeLayout
     * throws; the title bar view must also carry the id titleBarLayout.
     */
    fun getTitleBarLayout(): RelativeLayout {
        return contentLayout?.findViewById<View>(R.id.titleBarLayout) as RelativeLayout
    }

    override fun getTitle(context: Context): String? {
        return null
    }




    override fun getMiddleViewAligned(context: Context): Boolean? {
        return super.getMiddleViewAligned(context)
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    /**
     * 需要应用自定义标题栏时，重写这些函数：
     * getLeftView、getMiddleView、getTitle、getRightView 其中之一或多个
      */
    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    /**
     * 需要应用自定义标题栏时，重写这个函数
     */
    override fun getTitleBarBackgroundColor(context: Context): Int? {
        // onCreate skips StatusBarUtil.setColor only on null, so this default -1 is still passed
        // on; return null to leave the status bar alone.
        return -1
    }

    @LayoutRes
    protected abstract fun getLayout(): Int

    /**
     * 初始化数据加载状态
     */
    open fun initStatusLayout() {
        // Content comes from getLayout, and the loading, error, empty and network-error views come
        // from library layouts. The listeners forward to onShowView, onHideView, onNetworkRetry
        // and onRetry. An override must still assign mStatusLayoutManager, since onCreate reads it
        // right after this call.
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
                .contentView(getLayout())
                .loadingView(R.layout.library_layout_loading)
                .netWorkErrorView(R.layout.library_layout_network_error)
                .netWorkErrorRetryView(R.layout.library_layout_network_error_retry)
                .errorView(R.layout.library_layout_error)
                .errorIconImageId(R.id.errorImage)
                .errorTextTipId(R.id.errorTips)
                .emptyDataView(R.layout.library_layout_empty_data)
                .emptyDataIconImageId(R.id.emptyDataImage)
                .emptyDataTextTipId(R.id.emptyDataTips)
                .onShowHideViewListener(object : OnShowHideViewListener {
                    override fun onShowView(view: View, id: Int) {
                        this@BaseActivity.onShowView(view, id)
                    }

                    override fun onHideView(view: View, id: Int) {
                        this@BaseActivity.onHideView(view, id)
                    }

                }
                )
                .onNetworkListener(object : OnNetworkListener {
                    override fun onNetwork() {
                        onNetworkRetry()
                    }
                })
                .onRetryListener(object : OnRetryListener {
                    override fun onRetry() {
                        this@BaseActivity.onRetry()
                    }
                })
                .build()
    }

    fun showLoading() {}

    fun hideLoading() {}

    override fun onShowView(view: View, id: Int) {

    }

    /**
     * 这个是应对某些特定场景需要，某些情况下有可能不想让用户看到某个view的话，可在此操作
     */
    override fun onHideView(view: View, id: Int) {

    }

    override fun onNetworkRetry() {

    }

    override fun onRetry() {

    }

    /**
     * EventBus delivers each EnterChatEvent posted between onCreate and onDestroy; this only
     * forwards to the overridable handler.
     */
    @Subscribe
    fun handleEnterBusEvent(event: EnterChatEvent) {
        handleEnterChatEvent(event)
    }

    /**
     * By default every registered activity finishes when a chat is entered; override this to keep
     * a screen open.
     */
    open fun handleEnterChatEvent(event: EnterChatEvent) {
        this.finish()
    }

    /**
     * 固定页面字体缩放比例
     */
    override fun getResources(): Resources {
        // Runs on every call. If the font scale differs from 0.94 it is overwritten and pushed
        // back, so a system scale of 1.3 becomes 0.94, and later calls find 0.94 and skip the
        // update.
        val res = super.getResources()
        if (res != null) {
            val configuration = res.configuration
            if (configuration != null && configuration.fontScale != fontScale) {
                configuration.fontScale = fontScale
                res.updateConfiguration(configuration, res.displayMetrics)
            }
        }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The view set here must contain a LinearLayout with id baseContainer, or the addView
        // below fails.
        contentLayout = TitleBarHelper.createView(LayoutInflater.from(this), this)
        setContentView(contentLayout)
        var color = getTitleBarBackgroundColor(this@BaseActivity)
        if (color != null) {
            StatusBarUtil.setColor(this, color)
        }
        // Must run before the next line, which reads mStatusLayoutManager.
        initStatusLayout()
        findViewById<LinearLayout>(R.id.baseContainer).addView(mStatusLayoutManager.rootLayout)
        // Created last, so initStatusLayout and title-bar overrides cannot use mDisposable yet.
        mDisposable = CompositeDisposable()
        // Passing true makes the callbacks cover child fragments as well.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks(), true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
        EventBus.getDefault().unregister(this)
        destroyed = true
    }

    /**
     * Read by isDestroyedCompatible only on platforms older than JELLY_BEAN_MR1.
     */
    private var destroyed = false

    /**
     * 是否已经被销毁
     */
    open fun isDestroyedCompatible(): Boolean {
        // API 17 and up use the platform check; older versions count the activity as destroyed
        // once onDestroy has run or it is finishing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.isDestroyed()
        } else {
            destroyed || super.isFinishing()
        }
    }

    /**
     * 注册监听网络状态
     * @param register 注册/注销 状态
     */
    fun registerNetworkChangeListener(register: Boolean) {
        if (register) {
            networkChangeReceiver = NetworkChangeReceiver(this@BaseActivity)
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(networkChangeReceiver, filter)
        } else {
            // Does nothing when no receiver is registered; otherwise unregisters and clears the
            // field.
            networkChangeReceiver?.also {
                unregisterReceiver(it)
                networkChangeReceiver = null
            }
        }
    }

    /**
     * 打开或关闭软键盘
     */
    open fun showKeyboard(visible: Boolean) {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (visible) {
            // With no focused view there is no target, so the keyboard is toggled with SHOW_FORCED
            // instead.
            if (currentFocus == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else {
                imm.showSoftInput(currentFocus, 0)
            }
        } else {
            // Hiding needs a focused view's window token; with no focus nothing happens.
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * 延迟打开键盘
     */
    protected open fun showKeyboardDelayed(view: View?) {
        // Focus is requested first; 200 ms later the keyboard opens only if the view still has
        // focus, or if no view was given.
        view?.requestFocus()
        getHandler().postDelayed({
            if (view == null || view.isFocused) {
                showKeyboard(true)
            }
        }, 200)
    }

    /**
     * Ignores changes by default; this is called only after registerNetworkChangeListener(true).
     */
    override fun networkChange(connected: Boolean) {

    }

    /**
     * getResources compares against this scale and writes it into the configuration.
     */
    companion object {
        /**
         * 固定页面字体缩放比例
         */
        const val fontScale: Float = 0.94f
    }
}
