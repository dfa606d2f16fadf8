/*
 * Shows the user's red packet history as two tabs, received and paid, each a fragment held in a
 * ViewPager2. onCreate sets up the status bar through ImmersionBar. initView then builds the tab
 * dividers, the fragment adapter and the TabLayoutMediator that binds tab titles to pager pages.
 * The route annotation lets the screen be opened by path, and start opens it directly from an
 * Activity context.
 */
package com.netease.nim.demo.redpacket.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel
import kotlinx.android.synthetic.main.activity_red_packet_records.*

/**
 * 我的红包流水页面
 */
@Route(path = "/message/redpacket/record")
class RedPacketRecordsActivity : BaseMvvmActivity<RedPacketRecordsViewModel>() {
    override fun getViewModelFactory(): ViewModelProvider.Factory =
        InjectorUtils.getRedPacketRecordsViewModelFactory()

    override fun getLayout(): Int {
        return R.layout.activity_red_packet_records
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarView(R.id.iv_red_packet_status_bar)
            .navigationBarColor(R.color.white).navigationBarDarkIcon(true).init()
        initView()
    }

    @Suppress("DEPRECATION")
    private fun initView() {
        // Gives the status bar placeholder view, which was registered with ImmersionBar above, the
        // red packet background drawable.
        iv_red_packet_status_bar?.setBackgroundResource(R.drawable.library_red_packet_status_bar_bg)

        // The first child of the TabLayout is cast to LinearLayout. The divider drawable is drawn
        // only between its tab views, not at the ends, and is inset by 10dp.
        val tabChild = tabLayout.getChildAt(0) as LinearLayout
        tabChild.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        tabChild.dividerDrawable =
            androidx.core.content.ContextCompat.getDrawable(this, R.drawable.message_red_packet_records_divider_vertical)
        tabChild.dividerPadding = dp2px(10f)

        // Order matters: position 0 holds received records and position 1 holds paid records,
        // matching the titles set in onConfigureTab below.
        val list = arrayListOf<BaseFragment>(
            RedPacketReceivedRecordsFragment.newInstance(),
            RedPacketPayRecordsFragment.newInstance()
        )
        viewPager.adapter = RedPacketRecordsTabFragmentAdapter(this, list)

        // The true argument turns on auto refresh, so the tabs are rebuilt when the adapter's data
        // changes. Positions other than 0 and 1 would get no title.
        TabLayoutMediator(tabLayout, viewPager, true,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    if (position == 0) {
                        tab.setText(this@RedPacketRecordsActivity.getText(R.string.message_rp_my_received_records))
                    } else if (position == 1) {
                        tab.setText(this@RedPacketRecordsActivity.getText(R.string.message_rp_my_pay_records))
                    }
                }
            }).attach()

        iv_back.setOnClickListener { finish() }
    }

    class RedPacketRecordsTabFragmentAdapter(
        activity: androidx.fragment.app.FragmentActivity,
        var list: List<BaseFragment>
    ) : FragmentStateAdapter(activity) {


        /**
         * Returns the fragment instance created up front rather than a new one, so the list must
         * hold one fragment per page; an index outside the list throws.
         */
        override fun createFragment(position: Int): Fragment {
            return list[position]
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            Intent().apply {
                setClass(context, RedPacketRecordsActivity::class.java)
                (context as Activity).startActivity(this)
            }
        }
    }
}
