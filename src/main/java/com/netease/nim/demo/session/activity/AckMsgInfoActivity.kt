package com.netease.nim.demo.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.message.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.nim.demo.session.fragment.ReadAckMsgTabFragment
import com.netease.nim.demo.session.fragment.UnReadAckMsgTabFragment
import com.netease.nim.demo.session.model.AckMsgViewModel
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo

class AckMsgInfoActivity : BaseActivity() {
    private lateinit var titleView: TextView
    private lateinit var viewModel: AckMsgViewModel
    private lateinit var tab_0: TabLayout.Tab
    private lateinit var tab_1: TabLayout.Tab
    private lateinit var tabs: ArrayList<String>

    override fun getLayout() = R.layout.ack_msg_info_layout

    override fun getLeftView(context: Context) = TitleBarHelper.createBackView(context)

    override fun getMiddleView(context: Context): View {
        titleView = TextView(context)
        TextViewCompat.setTextAppearance(titleView, com.ixtavan.ei.library.R.style.TitleText)
        titleView.text = "消息已读状态"
        return titleView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run first: attaching the mediator assigns tab_0 and tab_1, which the
        // observer set up in initView writes to.
        initData()
        initView()
    }

    private fun initData() {
        tabs = arrayListOf()
        tabs.add(getString(R.string.message_has_read))
        tabs.add(getString(R.string.message_no_read))
        val list = arrayListOf<BaseFragment>()
        val tab1 = ReadAckMsgTabFragment.newInstance()
        val tab2 = UnReadAckMsgTabFragment.newInstance()
        list.add(tab1)
        list.add(tab2)

        findViewById<ViewPager2>(R.id.viewPager).apply {
            // Pages come from the prebuilt list, so their order must match the titles in tabs:
            // read first, unread second.
            adapter = AckMsgTabFragmentAdapter(this@AckMsgInfoActivity, list)
        }
        // With autoRefresh true, tabs are rebuilt when the adapter's data changes, and
        // onConfigureTab reassigns tab_0 and tab_1 each time.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager), true, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                if (position == 0) tab_0 = tab else tab_1 = tab
                tab.text = tabs[position]
            }
        }).attach()
    }

    private fun initView() {
        val title = Spanny(getString(R.string.message_read_status), FakeBoldSpan())
        titleView.text = title

        // The extra is required; without it the cast throws. Open this screen through start().
        val message = intent.getSerializableExtra(EXTRA_MESSAGE) as IMMessage
        viewModel = ViewModelProviders.of(this).get(AckMsgViewModel::class.java)
        viewModel.init(message)
        viewModel.teamMsgAckInfo.observe(this, Observer<TeamMsgAckInfo> {
            it?.let {
                // Labels show counts after the base text, e.g. ackCount 3 and unAckCount 5 give
                // the read label plus "(3)" and the unread label plus "(5)".
                tab_0.text = getString(R.string.message_has_read) + "(${it.ackCount})"
                tab_1.text = getString(R.string.message_no_read) + "(${it.unAckCount})"
            }
        })
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_finish_from_top)
    }

    class AckMsgTabFragmentAdapter(activity: FragmentActivity, var list: List<BaseFragment>) : FragmentStateAdapter(activity) {
        override fun getItemCount() = list.size
        /**
         * Hands back the same instances built in initData rather than new ones per call.
         */
        override fun createFragment(position: Int) = list[position]
    }

    companion object {
        val EXTRA_MESSAGE = "EXTRA_MESSAGE"

        /**
         * context must be an Activity, since the result is requested with startActivityForResult;
         * any other Context throws on the cast.
         */
        fun start(context: Context, message: IMMessage, requestCode: Int) {
            val intent = Intent()
            intent.setClass(context, AckMsgInfoActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            (context as Activity).startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.activity_open_from_bottom, R.anim.activity_no_anim)
        }
    }
}
