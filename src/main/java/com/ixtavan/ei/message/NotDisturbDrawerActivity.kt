/*
 * Lists the do-not-disturb drawer's recent contacts in a swipe-menu RecyclerView, with data kept
 * in NotDisturbDrawerViewModel. onCreate builds the callback, then the views, then the data. The
 * adapter and both swipe-menu helpers share the view model's drawerRecentContacts list, so they
 * all see the same rows when the view model changes it and posts LiveData. The observers then
 * redraw the whole list, redraw one row, or switch between the empty page and the list.
 * onNotifyMainDataEvent handles NotifyMainDataEvent on the main thread by having the view model
 * reload or re-notify.
 */
package com.ixtavan.ei.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.ei.common.event.NotifyMainDataEvent
import com.ixtavan.ei.common.event.NotifyType
import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.message.utils.SwipeMenuSessionHelper
import com.ixtavan.ei.message.viewmodel.NotDisturbDrawerViewModel
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_not_disturb_drawer.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description: 免打扰侧滑抽屉界面
 */
class NotDisturbDrawerActivity : BaseActivity() {

    companion object {

        private const val TAG = "NotDisturbDrawerActivity"

        /**
         * Builds an explicit intent with no extras, so callers only need a Context.
         */
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, NotDisturbDrawerActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created in initCallBack and read in initView by adapter.setCallback, so initCallBack must
     * run first or the lateinit access throws.
     */
    private lateinit var recentContactsCallback: RecentContactsCallback
    private lateinit var adapter: RecentContactAdapter

    /**
     * Lazy, so the ViewModelProvider lookup happens on first use in initView, after
     * super.onCreate.
     */
    val mViewModel: NotDisturbDrawerViewModel by lazy { ViewModelProvider(this).get(NotDisturbDrawerViewModel::class.java) }

    override fun getLayout(): Int {
        return R.layout.activity_not_disturb_drawer
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * Set only when the base class asks for the middle view; notifyDataSetChanged writes into it,
     * so that request must come before the first list update.
     */
    private lateinit var title: TextView
    override fun getMiddleView(context: Context): View? {
        title = TitleBarHelper.createMiddleView(getString(R.string.message_not_disturb_drawer), context)
        return title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initCallBack()
        initView()
        initData()
    }

    private fun initCallBack() {
        recentContactsCallback = CustomRecentContactsCallback(this)
    }

    private fun initView() {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        ViewUtils.setOverScrollBounce(smartRefreshLayout)
        // Both helpers get the same list instance as the adapter below, so a menu action at a
        // position refers to the same contact the row shows.
        val swipeMenuCreator = SwipeMenuSessionHelper.createSwipeMenuCreator(this, mViewModel.drawerRecentContacts)
        val itemMenuClickListener = SwipeMenuSessionHelper.createItemMenuClickListener(this, mViewModel.drawerRecentContacts)
        rv_noDisturbDrawer.setSwipeMenuCreator(swipeMenuCreator)
        rv_noDisturbDrawer.setOnItemMenuClickListener(itemMenuClickListener)
        rv_noDisturbDrawer.setOnItemClickListener(mItemClickListener)

        adapter = RecentContactAdapter(rv_noDisturbDrawer, mViewModel.drawerRecentContacts)
        adapter.setCallback(recentContactsCallback)
        rv_noDisturbDrawer.adapter = this.adapter
        rv_noDisturbDrawer.layoutManager = LinearLayoutManager(this@NotDisturbDrawerActivity)
    }

    private fun initData() {
        mViewModel.initData()
        mViewModel.registerObservers(true)
        // 会话列表数据
        mViewModel.dataSourceLiveData.observe(this) {
            Blog.d("MessageTabFragment", "recentContactList observe listSize:${it?.size}")
            notifyDataSetChanged() // 更新立即显示界面
        }
        // 更新指定位置的会话
        mViewModel.updateIndex.observe(this) {
            Blog.d("MessageTabFragment", "updateRecentContact observe index:${it}")
            adapter.notifyItemChanged(it)
        }
        // 切换空页面与列表的显示
        mViewModel.showEmptyPage.observe(this) {
            if (it) {
                groupEmptyPageView.visibility = View.VISIBLE
                rv_noDisturbDrawer.visibility = View.GONE
            } else {
                groupEmptyPageView.visibility = View.GONE
                rv_noDisturbDrawer.visibility = View.VISIBLE
            }
        }
    }

    fun notifyDataSetChanged() {
        // The count comes from the shared list, e.g. three contacts give the drawer title followed
        // by "(3)".
        title.text = "${getString(R.string.message_not_disturb_drawer)}(${mViewModel.drawerRecentContacts.size})"
        adapter.notifyDataSetChanged()
    }

    /**
     * The position indexes the adapter's data and is cast to RecentContact before it goes to the
     * callback.
     */
    private val mItemClickListener = OnItemClickListener { view, position ->
        recentContactsCallback.onItemClick(adapter.data[position] as RecentContact)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyMainDataEvent(notifyMainDataEvent: NotifyMainDataEvent) {
        Blog.d("MessageTabFragment", "NotifyMainDataEvent: ${notifyMainDataEvent.type}")
        // TOP_OR_DISTURB and SESSION_GROUP reload through initData, DRAFT and REMARK only
        // re-notify the current data (REMARK passing false), and any other type does nothing.
        when (notifyMainDataEvent.type) {
            NotifyType.DRAFT -> {
                mViewModel.notifyDataSetChanged()
            }
            NotifyType.TOP_OR_DISTURB -> {
                mViewModel.initData()
            }
            NotifyType.REMARK -> {
                mViewModel.notifyDataSetChanged(false)
            }
            NotifyType.SESSION_GROUP -> {
                mViewModel.initData()
            }
        }
    }
}
