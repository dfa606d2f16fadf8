/*
 * Shows the chat list inside a left-side drawer and keeps it in step with ChatPresenter, for which
 * it also acts as the ChatView. The list is built late: showDrawer schedules setupRunnable, which
 * creates the adapter over the presenter's message pool and only then subscribes, so every notify
 * callback finds the adapter already set. attachRouter must be called first, because both the
 * adapter and the presenter read the router. One Handler drives the timing: the list dims to 0.2
 * alpha 3000 ms after the drawer opens or a touch ends, and returns to full alpha on touch down.
 */
package com.baijiahulian.live.ui.interactive.chat

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.baijiahulian.live.ui.BaseComponent
import com.baijiahulian.live.ui.ComponentKey
import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.baijiahulian.live.ui.utils.LinearLayoutWrapManager
import com.zenberix.playback.ui.widget.custom.AutoExitDrawerLayout

class InteractiveChatComponent(context: Context) : BaseComponent(context), ChatView {

    private val presenter: ChatPresenter by lazy {
        ChatPresenter(this)
    }

    private val rootView: View = LayoutInflater.from(context).inflate(LayoutIds.interactive_chat, null, false)
    private lateinit var adapter: ChatMessageAdapter
    private lateinit var drawerLayout: AutoExitDrawerLayout
    private lateinit var recyclerView: RecyclerView
    private var container: RelativeLayout? = null
    private var alpha: Float = 1.0f
    private var visible: Boolean = false
    private val delayMillis = 3000
    private val handler = Handler()

    init {
        initViews()
    }

    private fun initViews() {
        drawerLayout = findViewById(IdRes.chat_drawer_layout) as AutoExitDrawerLayout
        recyclerView = findViewById(IdRes.chat_recycler_view) as RecyclerView
        container = findViewById(IdRes.chat_container) as RelativeLayout
        recyclerView.layoutManager = LinearLayoutWrapManager(getContext())
        (recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recyclerView.itemAnimator?.addDuration = 0
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.itemAnimator?.moveDuration = 0
        recyclerView.itemAnimator?.removeDuration = 0
        // 按下时恢复透明度，抬起后延迟变淡
        recyclerView.setOnTouchListener { _, event ->
            handler.removeCallbacks(dimRunnable)
            // Any touch cancels a pending dim and only UP or CANCEL schedules a new one, so the list
            // fades 3000 ms after the last release.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    restoreAlpha()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeCallbacks(dimRunnable)
                    handler.postDelayed(dimRunnable, delayMillis.toLong())
                }
            }
            // Returning false leaves the event unconsumed, so the RecyclerView still handles it
            // itself.
            return@setOnTouchListener false
        }

    }

    private val dimRunnable = Runnable {
        alpha = .2f
        recyclerView.alpha = alpha
    }

    private val setupRunnable = Runnable {
        adapter = ChatMessageAdapter(context, presenter.messages, router)
        recyclerView.adapter = adapter
        presenter.subscribe()
    }

    private fun restoreAlpha() {
        if (alpha < 1.0f) {
            alpha = 1.0f
            recyclerView.alpha = alpha
        }
    }


    /**
     * 切换聊天区域的显示与隐藏
     */
    fun toggleView(){
        // visible starts false, so the first call sets it true and hides the view, and the next
        // call shows it again.
        visible = !visible
        if (visible){
            hideView()
        } else {
            showView()
        }
    }

    /**
     * 隐藏聊天区域
     */
    fun hideView(){
        getView().visibility = View.GONE
    }

    /**
     * 显示聊天区域
     */
    fun showView(){
        getView().visibility = View.VISIBLE
    }


    /**
     * Every new message reopens the drawer if it was closed and scrolls to the inserted row.
     */
    override fun notifyItemInserted(position: Int) {
        adapter.notifyItemInserted(position)
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.openDrawer(Gravity.LEFT)
        recyclerView.smoothScrollToPosition(position)
    }

    override fun notifyItemRemoved(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    override fun notifyItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    override fun notifyItemRemovedTrigger(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    override fun getKey(): ComponentKey {
        return ComponentKey.CHAT_COMPONENT
    }

    override fun attachRouter(router: InteractiveRouter) {
        super.attachRouter(router)
        presenter.setRouter(router)
    }

    override fun getView(): View {
        return rootView
    }

    /**
     * Removing both callbacks stops a pending setup from subscribing, and a pending dim from
     * touching the list, after destroy.
     */
    override fun destroy() {
        super.destroy()
        presenter.destroy()
        handler.removeCallbacks(dimRunnable)
        handler.removeCallbacks(setupRunnable)
    }

    override fun showDrawer() {
        // The adapter and subscriptions are created 1000 ms later, not now. The dim timer restarts
        // so the list fades 3000 ms after opening.
        handler.postDelayed(setupRunnable,1000)
        handler.removeCallbacks(dimRunnable)
        handler.postDelayed(dimRunnable,delayMillis.toLong())
        drawerLayout.openDrawer(Gravity.LEFT)
    }

}
