/*
 * Shows a medal wall for the account passed in the "friendDisplayNumber" extra. onCreate checks
 * that extra, asks the view model to load data, and builds the grid and its listeners when
 * medalWallData emits. The grid has a header view with the owner's avatar, name and remark,
 * followed by medal cells in two or three columns. A scroll listener fades the title bar in as the
 * list scrolls up, and switches the back icon and status bar font between white and dark styles.
 * Tapping a medal opens a details dialog, with taps throttled to one per 500 ms.
 */
package com.ixtavan.ei.me.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.medal.MedalDetailsDialogFragment
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.recyclerview.listener.OnItemClickListener
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.adapter.MedalWallAdapter
import com.ixtavan.ei.me.data.vo.MedalWallData
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.MedalWallViewModel
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_medal_wall.*

@Route(path = "/me/medal_wall")
class MedalWallActivity : BaseMvvmActivity<MedalWallViewModel>() {
    /**
     * 控制点击间隔防止连续点击, 时间间隔默认500毫秒
     */
    private var clickTime: Long = 0L

    // 整体滚动的高度
    private var overallXScroll = 0

    // 透明度变换时，屏幕向上滑动的屏幕距离高度
    private val height: Int = dp2px(250f)

    // 勋章墙主人的领犀号
    private var account: String = ""

    // Only assigned inside initViews, so it must not be read before the first data emission.
    lateinit var mAdapter: MedalWallAdapter

    override fun getLayout() = R.layout.activity_medal_wall

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getMedalViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the activity shows an error toast and
        // finishes before any request is made.
        account = intent.getStringExtra("friendDisplayNumber") ?: ""
        if (account.isEmpty()) {
            showToast(R.string.common_params_error)
            finish()
            return
        }
        ImmersionBar.with(this)
            .transparentBar()
            .navigationBarDarkIcon(true)
            .init()
        ARouter.getInstance().inject(this)
        // The request is sent before observing, but LiveData delivers its latest value to a newly
        // attached observer, so an early result is not lost.
        mViewModel.requestData(account)
        mViewModel.medalWallData.observe(this, Observer {
            initViews(mViewModel.assembleData(it))
            setListener()
        })
    }

    private fun initViews(data: MedalWallData) {
        var layoutManager: LinearLayoutManager
        var spanCount = 2
        var layout = R.layout.medal_wall_two_span_count_item
        // 总勋章个数多于4个 使用三列，否则使用两列
        if (data.medalDetails.size > 4) {
            spanCount = 3
            layout = R.layout.medal_wall_three_span_count_item
        }
        layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.orientation = RecyclerView.VERTICAL
        // The adapter gets a mutable copy of medalDetails. The header is added before the adapter
        // is attached, so it is in place when the first layout pass runs.
        mAdapter = MedalWallAdapter(rl_medal_wall, layout, data.medalDetails.toMutableList())
        mAdapter.addHeaderView(getHeaderView(data))
        rl_medal_wall.layoutManager = layoutManager
        rl_medal_wall.adapter = mAdapter
        ViewUtils.setOverScrollBounceForMedalWall(smartRefreshLayout)
    }

    private fun setListener() {
        rl_medal_wall.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 累计滚动距离
                overallXScroll += dy
                // overallXScroll is the running sum of vertical dy. With height = dp2px(250f), a
                // sum of half that height gives alpha 0.5. The icons and status bar only change at
                // the two ends of the range, not during the fade.
                when {
                    overallXScroll <= 0 -> {
                        // 滚动距离为负数，表示下拉刷新过程
                        titleBar.alpha = 0f
                        setViewChange(true)
                    }
                    1 <= overallXScroll && height >= overallXScroll -> {
                        // 透明度变换的影响范围
                        titleBar.alpha = overallXScroll / height.toFloat()
                    }
                    else -> {
                        // 向上滑动超过了透明度变换影响范围
                        titleBar.alpha = 1f
                        setViewChange(false)
                    }
                }
            }

            // ImmersionBar is reinitialised on every call, so this runs on each scroll event
            // outside the fade range. When isWhite is false, the status bar font is set to dark.
            private fun setViewChange(isWhite: Boolean) {
                val resId = if (isWhite) R.drawable.white_icon_back else R.drawable.black_icon_back
                iv_back.background = ContextCompat.getDrawable(this@MedalWallActivity, resId)
                ImmersionBar.with(this@MedalWallActivity)
                    .statusBarDarkFont(!isWhite)
                    .transparentBar()
                    .navigationBarDarkIcon(true)
                    .init()
            }
        })
        iv_back.setOnClickListener { finish() }
        rl_medal_wall.addOnItemTouchListener(object : OnItemClickListener<MedalWallAdapter>() {
            override fun onItemClick(adapter: MedalWallAdapter, view: View, position: Int) {
                System.currentTimeMillis().let {
                    // Taps that come within 500 ms of the last accepted tap are dropped. For
                    // example, with taps at 1000 ms, 1300 ms and 1600 ms, the one at 1300 is
                    // ignored and the one at 1600 opens the dialog.
                    if (it - clickTime < 500) return
                    clickTime = it
                }
                val item = adapter.getItem(position)
                val instance =
                    MedalDetailsDialogFragment.newInstance(
                        url = item.picUrl,
                        name = item.name,
                        time = item.grantFormatTime
                    )
                // The dialog receives the medal's picture, name and formatted grant time, and is
                // shown under a fixed tag.
                instance.show(supportFragmentManager, "MedalDetailsDialogFragment")
            }
        })
    }

    private fun getHeaderView(data: MedalWallData): View {
        val headerView = View.inflate(
            this, R.layout.medal_wall_header, null
        )
        val avatarImg: ImageView = headerView.findViewById(R.id.iv_avatar)
        val nameTv: TextView = headerView.findViewById(R.id.tv_name)
        val remarkTv: TextView = headerView.findViewById(R.id.tv_remark)
        nameTv.text = data.name
        remarkTv.text = data.remark
        // Glide loads the avatar asynchronously with the shared request options, so the header can
        // be returned before the image is ready.
        Glide.with(this)
            .load(data.avatarThumb).apply(GlideUtils.getCommonRequestOptions())
            .into(avatarImg)
        return headerView
    }
}
