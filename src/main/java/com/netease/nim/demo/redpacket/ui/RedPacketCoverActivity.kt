/*
 * Shows the available red packet covers in a swipeable pager and lets the user confirm one.
 * onCreate subscribes to the view model's cover list and builds the pager through setupViewPager
 * on both success and failure. setupViewPager also preselects the cover held by
 * RedPacketCoverManager and keeps the name label in step with the selected page. The confirm
 * button writes the cover under the current page back to that manager, returns RESULT_OK and
 * closes, so the caller reads the choice from the manager rather than from an Intent. fitScreen
 * tightens margins once for short screens.
 */
package com.netease.nim.demo.redpacket.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.ixtavan.ei.common.data.vo.RedPacketCover
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.widget.ScaleInTransformer
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.demo.redpacket.adapter.RedPacketCoverAdapter
import com.netease.nim.demo.redpacket.manager.RedPacketCoverManager
import com.netease.nim.demo.redpacket.viewmodel.RedPacketCoverViewModel
import kotlinx.android.synthetic.main.activity_red_packet_cover.*

/**
 * 红包封面选择界面
 */
class RedPacketCoverActivity : BaseMvvmActivity<RedPacketCoverViewModel>() {

    override fun getLayout(): Int {
        return R.layout.activity_red_packet_cover
    }

    // Replaces the default left toolbar view with a 24dp square close icon; tapping it goes
    // through onBackPressed, so the activity ends without the RESULT_OK that the confirm button
    // sets.
    override fun getLeftView(context: Context): View {
        val view = ImageView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ScreenUtil.dip2px(24f),
                ScreenUtil.dip2px(24f)
            )
            setImageResource(R.drawable.common_icon_del)
            setOnClickListener {
                onBackPressed()
            }
        }
        return view
    }

    override fun getTitle(context: Context): String {
        return "选择红包封面"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketCoverViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is loaded through ioToMain and delivered on the main thread; on error the pager
        // is still built with an empty list, so it gets an adapter either way. The subscription is
        // added to mDisposable.
        mViewModel.getRedPacketCovers().ioToMain()
            .subscribe({
                setupViewPager(it)
            }, {
                it.printStackTrace()
                Blog.e(TAG, "onCreate: $it")
                setupViewPager(emptyList())
            }).addTo(mDisposable)
        confirmBtn.setOnClickListener {
            // If loading has not finished, the pager has no RedPacketCoverAdapter yet, so null is
            // stored as the current cover.
            val adapter = coverViewPager.adapter
            var currentCover: RedPacketCover? = null
            if (adapter is RedPacketCoverAdapter) {
                currentCover = adapter.getData(coverViewPager.currentItem)
            }
            RedPacketCoverManager.instance.currentCover = currentCover
            setResult(Activity.RESULT_OK)
            finish()
        }
        fitScreen()
    }

    // Compares the screen height in pixels with the dp_700 design height. On a shorter screen it
    // halves the top margins of the name label, the pager and the confirm button, so 40px becomes
    // 20px. The existing layout params are changed in place, once, from onCreate.
    private fun fitScreen() { // 根据屏幕bu适配
        val screenHeight = ScreenUtil.screenHeight
        val designHeight = resources.getDimensionPixelSize(R.dimen.dp_700)
        if (designHeight > screenHeight) {
            val layoutParams = coverNameText.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = (layoutParams.topMargin / 2)
            val params = coverViewPager.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = (params.topMargin / 2)
            val confirmBtnLayoutParams = confirmBtn.layoutParams as ViewGroup.MarginLayoutParams
            confirmBtnLayoutParams.topMargin = (confirmBtnLayoutParams.topMargin / 2)
        }
    }

    // Falls back to 默认 when the adapter returns no cover for the position or the cover has no
    // name.
    private fun setCoverName(adapter: RedPacketCoverAdapter, position: Int) {
        val cover = adapter.getData(position)
        coverNameText?.text = cover?.coverName ?: "默认"
    }

    private fun setupViewPager(list: List<RedPacketCover>) {
        val coverAdapter = RedPacketCoverAdapter(list)
        coverViewPager?.adapter = coverAdapter
        // Keeps one page created on either side so the margin and scale transformers also act on
        // the neighbouring covers.
        coverViewPager?.offscreenPageLimit = 1
        val transformer = CompositePageTransformer().apply {
            addTransformer(MarginPageTransformer(dp2px(24f)))
            addTransformer(ScaleInTransformer())
        }
        coverViewPager.setPageTransformer(transformer)

        // 设置当前选中的封面
        val currentCover = RedPacketCoverManager.instance.currentCover
        // indexOfFirst gives -1 when no cover matches the stored one, so the pager opens at
        // position 0; a match at list index 2 opens position 3. The jump is not animated.
        val index = list.indexOfFirst { it.number == currentCover?.number }
        coverViewPager.setCurrentItem(index + 1, false)

        // Called directly because the page-change callback is registered only after
        // setCurrentItem, so it would not see this initial selection.
        setCoverName(coverAdapter, coverViewPager.currentItem)

        coverViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setCoverName(coverAdapter, position)
            }
        })
    }

    companion object {
        private const val TAG = "RedPacketCoverActivity"
    }
}
