/*
 * Builds the main screen from four tab fragments looked up by route path and switches between them
 * with hide and show, so each keeps its state. The total unread count of recent sessions shows on
 * the message tab's badge. Every tab change goes through showTab, which tracks the selected index
 * in current; a quick second tap on the message tab posts MessageTabDoubleClickEvent. Intents are
 * routed by their from extra in handleFrom, both at creation and on each new intent.
 * Recent-contact observers are registered in onCreate and removed in onDestroy.
 */
package com.ixtavan.ei.main

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.R
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.event.MessageTabDoubleClickEvent
import com.ixtavan.ei.common.data.vo.LaunchPageRecord
import com.ixtavan.ei.common.user.LaunchPageModel
import com.ixtavan.ei.library.storage.PreferencesStorage
import com.ixtavan.ei.common.provider.IStartupManager
import com.ixtavan.ei.main.widget.BottomNavigationBar
import com.ixtavan.ei.me.ui.MeTabFragment
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.common.media.model.GLImage
import com.ixtavan.ei.library.utils.Blog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import org.greenrobot.eventbus.EventBus

/**
 * 主界面: the four tabs (message, contact, workbench, me) under the bottom bar, each the fragment
 * its ARouter path gives; a tab whose fragment is not in the app is hidden. Opened by
 * WelcomeActivity and the login with `from` (fromShortCut, fromNotification, fromBrowsable,
 * fromDesk) and `data`.
 */
@Route(path = "/app/main")
class MainActivity : AppCompatActivity() {

    /**
     * Route paths in bottom-bar order. Each path is also its fragment's tag, so index i in this
     * array, in tabs and in the bar all mean the same tab.
     */
    private val tabPaths = arrayOf("/message/main", "/contact/main", "/workbench/main", "/me/main")
    /**
     * Null where the route gives no fragment.
     */
    private val tabs = arrayOfNulls<Fragment>(tabPaths.size)
    /**
     * -1 until the first showTab, so that first call is never skipped as a re-selection.
     */
    private var current = -1
    private var lastTabClick = 0L

    /**
     * Both observers only recount the badge from a fresh query; the content they receive is not
     * used.
     */
    private val recentContactObserver = Observer<List<RecentContact>> { showUnreadCount() }
    private val recentContactDeletedObserver = Observer<RecentContact> { showUnreadCount() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_activity_main)
        val bar = findViewById<BottomNavigationBar>(R.id.mainBottomBar)
        for (i in tabPaths.indices) {
            // After the activity is recreated, the fragment manager already holds the added
            // fragments under their path tags. Reusing them avoids adding a second copy.
            val fragment = supportFragmentManager.findFragmentByTag(tabPaths[i])
                ?: ARouter.getInstance().build(tabPaths[i]).navigation() as? Fragment
            tabs[i] = fragment
            if (fragment == null) {
                Blog.w(TAG, "no fragment at ${tabPaths[i]}, its tab is hidden")
                bar.getBottomItemView(i).visibility = View.GONE
            }
        }
        bar.onTabSelectListener = object : BottomNavigationBar.OnTabSelectListener {
            override fun onSelected(position: Int) {
                val now = SystemClock.elapsedRealtime()
                // The event fires only when the message tab is already showing and the previous
                // tap came less than DOUBLE_CLICK_TIME earlier.
                if (position == current && position == 0 && now - lastTabClick < DOUBLE_CLICK_TIME) {
                    EventBus.getDefault().post(MessageTabDoubleClickEvent())
                }
                lastTabClick = now
                showTab(position)
            }
        }
        // Starts on the first tab that has a fragment. If none has one, index 0 is passed and
        // showTab does nothing.
        showTab(tabs.indexOfFirst { it != null }.coerceAtLeast(0))
        (ARouter.getInstance().build("/app/startup").navigation() as? IStartupManager)?.initWhenMainActivityCreated()
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, true)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(recentContactDeletedObserver, true)
        showUnreadCount()
        handleFrom()
        showLaunchPage()
    }

    /**
     * The launch page kept in LaunchPageModel, when one is on now and has shows left today
     * (appDisplayTimes a day); each show is counted in its record.
     */
    private fun showLaunchPage() {
        val model = PreferencesStorage.INSTANCE.load(LaunchPageModel::class.java)
        val now = System.currentTimeMillis()
        // Both ends of the window are inclusive. With no current page, nothing is shown or
        // recorded.
        val page = model.launchPageListData.pageList.firstOrNull { now in it.startTime..it.endTime } ?: return
        val record = model.launchPageRecord
        // A day is a whole multiple of DAY since the epoch, so the count resets at midnight UTC,
        // not local midnight. A record for a different page also starts from 0.
        val sameDay = record.id == page.id && now / DAY == record.recordTime / DAY
        val shown = if (sameDay) record.showCountToday else 0
        // A limit of 0 or less never stops the page. Example: appDisplayTimes 2 with 2 shows today
        // returns here; with 1 show, the page opens and the record becomes 2.
        if (page.appDisplayTimes in 1..shown) return
        model.launchPageRecord = LaunchPageRecord(now, shown + 1, page.id)
        LaunchPageActivity.start(this, page)
    }

    private fun showTab(position: Int) {
        // An index outside the array (including -1), a hidden tab or the tab already showing is
        // ignored.
        val fragment = tabs.getOrNull(position) ?: return
        if (position == current) return
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, f ->
            if (f == null || i == position) return@forEachIndexed
            if (f.isAdded) transaction.hide(f)
        }
        // Added with its path as tag, which the findFragmentByTag lookup in onCreate relies on.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.mainTabContainer, fragment, tabPaths[position])
        // Runs at once, so isAdded is already true on the next switch, and it does not throw if
        // the state has already been saved.
        transaction.commitNowAllowingStateLoss()
        current = position
        findViewById<BottomNavigationBar>(R.id.mainBottomBar).getBottomItemView(position).isSelected = true
        for (i in tabs.indices) {
            if (i != position) findViewById<BottomNavigationBar>(R.id.mainBottomBar).getBottomItemView(i).isSelected = false
        }
    }

    /** Main is singleTask: a link or notification tapped while it runs comes here. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleFrom()
    }

    /** What WelcomeActivity passed on: a link to open, or the message tab and the notification's chat. */
    private fun handleFrom() {
        // An intent without from, such as a plain launch, does nothing here.
        val from = intent.getStringExtra("from") ?: return
        val data = intent.getStringExtra("data")
        Blog.d(TAG, "from: $from, data: $data")
        when (from) {
            "fromBrowsable" -> if (!data.isNullOrEmpty()) {
                ARouter.getInstance().build("/common/jockey_webview").withString("url", data).navigation(this)
            }
            "fromShortCut" -> if (data == getString(R.string.common_shortcut_data_scan)) {
                ARouter.getInstance().build("/zxing/main").navigation(this)
            } else {
                showTab(tabPaths.indexOf("/me/main"))
            }
            "fromNotification" -> {
                showTab(0)
                // The notification's message is read from this key; without it, only the message
                // tab is shown.
                val message = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as? IMMessage ?: return
                if (message.sessionType == SessionTypeEnum.Team) SessionHelper.startTeamSession(this, message.sessionId)
                else SessionHelper.startP2PSession(this, message.sessionId)
            }
        }
    }

    /** The message tab's badge: each session's unread messages, counted once (the tabs' counts are the message tab's). */
    private fun showUnreadCount() {
        // A blocking query on the calling thread; a null result leaves the badge as it was.
        val contacts = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock() ?: return
        val total = contacts.sumOf { it.unreadCount }
        val badge = findViewById<BottomNavigationBar>(R.id.mainBottomBar).getBottomItemView(0).unReadView()
        badge.visibility = if (total > 0) View.VISIBLE else View.GONE
        // Counts above 99 show as 99+.
        badge.text = if (total > 99) "99+" else total.toString()
    }

    /** The me tab's avatar picker (request 102) answers here: its first picked image becomes the avatar. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != Constant.REQUEST_CODE_MY_AVATAR || resultCode != RESULT_OK) return
        val images = data?.getSerializableExtra("extra_result_items") as? ArrayList<*>
        // No data, an empty list or a first item that is not a GLImage leaves the avatar
        // unchanged, and so does a me tab that is not a MeTabFragment.
        val path = (images?.firstOrNull() as? GLImage)?.path ?: return
        (tabs[tabPaths.indexOf("/me/main")] as? MeTabFragment)?.setAvatar(path)
    }

    override fun onDestroy() {
        // Removes the two observers registered in onCreate, which would otherwise keep calling
        // showUnreadCount on this destroyed activity.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(recentContactDeletedObserver, false)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val DOUBLE_CLICK_TIME = 300L
        /**
         * Milliseconds in a day, used for the day index in showLaunchPage.
         */
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
