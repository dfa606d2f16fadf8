/*
 * Shows the detail page for one red packet. The starter passes the packet's base info, a session
 * type and a fade flag as Intent extras, and onCreate checks them. initView then builds the list
 * and its header, and loadData fetches the details through the view model. The RxJava result
 * arrives on the main thread and is routed by session type. The P2P branch only fills the header
 * amount and tip. The Team branch also writes a count summary and fills the list. The header,
 * packet info and session type are set once in onCreate before any show method reads them.
 */
package com.netease.nim.demo.session.redpacket

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.RedPacketDetailData
import com.ixtavan.ei.message.utils.InjectorUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * Description:红包详情页面
 */
class RedPacketDetailActivity : BaseMvvmActivity<RedPacketDetailViewModel>() {

    /**
     * -1 is the fallback when the extra is missing. onCreate closes the page for any value other
     * than the P2P or Team value, so later branches only ever see those two.
     */
    private var mSessionType: Int = -1

    /**
     * Inflated in initView and added to the adapter as its header. Every show method writes into
     * it, so it must exist before the loadData callback runs.
     */
    private lateinit var mHeader: View

    /**
     * Assigned in onCreate only after the extra has passed the null and session type check, and
     * before initView reads it.
     */
    private lateinit var mRedPacketInfo: RedPacketBaseInfo

    /**
     * Read in finish so that a page opened with the fade-in animation also leaves with the
     * matching fade-out.
     */
    private var mFadeIn = false

    private lateinit var mAdapter: RedPacketDetailAdapter

    companion object {
        private const val INFO_KEY = "red_packet_info"
        private const val FADE_IN = "fade_in"
        private const val SESSION_TYPE = "session_type"
        private const val TAG = "RedPacketDetailActivity"

        /**
         * The info object travels as a Serializable extra, which onCreate reads back with
         * getSerializableExtra and a safe cast.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            redPacketInfo: RedPacketBaseInfo,
            sessionType: Int,
            fadeIn: Boolean
        ) {
            val intent = Intent(activity, RedPacketDetailActivity::class.java)
            intent.putExtra(INFO_KEY, redPacketInfo)
            intent.putExtra(SESSION_TYPE, sessionType)
            intent.putExtra(FADE_IN, fadeIn)
            activity.startActivity(intent)
            // overridePendingTransition applies to the transition just requested, so it has to
            // follow startActivity.
            if (fadeIn) {
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_hold)
            }
        }
    }

    /**
     * Returns the total-amount suffix only for packets the current user sent. For example, isGift
     * true with money "10" gives "，共10元", and false gives an empty string.
     */
    private fun getMoneyText(isGift: Boolean, money: String): String {
        return if (isGift) {
            "，共${money}元"
        } else {
            ""
        }
    }

    override fun getLayout(): Int {
        return R.layout.message_activity_red_packet_detail
    }

    override fun getMiddleView(context: Context): View {
        return TextView(context)
            .apply {
                text = getString(R.string.meesage_redpacket_detail_title)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_17))
                setTextColor(
                    ContextCompat.getColor(
                        this@RedPacketDetailActivity,
                        R.color.color_FFFFFF
                    )
                )
            }
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackViewBlackBG(this)
    }

    /**
     * The right title view is a text button that opens the red packet record route.
     */
    override fun getRightView(context: Context): View {
        return TextView(context)
            .apply {
                text = getString(R.string.meesage_redpacket_detail_record)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))
                setTextColor(
                    ContextCompat.getColor(
                        this@RedPacketDetailActivity,
                        R.color.color_FFFFFF
                    )
                )
                setOnClickListener {
                    ARouter.getInstance().build("/message/redpacket/record")
                        .navigation(this@RedPacketDetailActivity)
                }
            }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketDetailViewModelFactory()
    }

    /**
     * The adapter is created first so the header can be attached to it. showBaseInfo needs
     * mHeader, so it runs after the inflate.
     */
    private fun initView() {
        mAdapter = RedPacketDetailAdapter(
            findViewById<RecyclerView>(R.id.recyclerView),
            R.layout.message_item_redpacket_detail
        )
        // 状态栏背景图
        findViewById<View>(R.id.iv_red_packet_status_bar)?.setBackgroundResource(R.drawable.library_red_packet_status_bar_bg)
        findViewById<View>(R.id.titleBarLayout)?.setBackgroundResource(R.drawable.library_red_packet_status_bar_bg)
        mHeader = View.inflate(this, R.layout.message_readpack_detail_header, null)
        mAdapter.addHeaderView(mHeader)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        showBaseInfo(mRedPacketInfo)
        showViewMyBalance()
    }

    /**
     * doOnSubscribe shows the loading state before the request starts. On success the page hides
     * loading, shows content and renders the data. On error it only hides loading and logs, so no
     * content or message is shown. The subscription is added to mDisposable.
     */
    private fun loadData() {
        mViewModel.getGiftInfoDetails(mRedPacketInfo.number, mSessionType).ioToMain()
            .doOnSubscribe {
                mStatusLayoutManager.showLoading()
            }.subscribe({
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                showDetailInfo(it)
            }, {
                mStatusLayoutManager.hideLoading()
                Blog.d(TAG, "loadData: ${it.message}")
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    @SuppressLint("SetTextI18n")
    private fun showBaseInfo(info: RedPacketBaseInfo) {
        mHeader.apply {
            Glide.with(this@RedPacketDetailActivity)
                .load(info.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(findViewById<RoundedImageView>(R.id.avatarImageView))
            // The header title is the sender's name followed by the fixed suffix.
            findViewById<TextView>(R.id.nameTextView).text = "${info.name}发来的红包"
            findViewById<TextView>(R.id.titleTextView).text = info.title

        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDetailInfo(detailData: RedPacketDetailData) {
        Blog.d(TAG, "showDetailIo: $detailData")
        // Only the P2P and Team values reach here, because onCreate closes the page for any other
        // type.
        if (mSessionType == SessionTypeEnum.P2P.value) {
            showP2PDetail(detailData)
        } else if (mSessionType == SessionTypeEnum.Team.value) {
            showTeamDetail(detailData)
        }
    }

    /**
     * The expired tip wins over every other state. If the packet is not expired and giftFrom is
     * false, the tip text is left as the layout defines it. The divider is always hidden in P2P
     * mode.
     */
    private fun showP2PDetail(detailData: RedPacketDetailData) {
        mHeader.apply {
            findViewById<TextView>(R.id.amountTextView).text = detailData.countDetails.money
            if (detailData.countDetails.expireStatus) {//已经过期
                findViewById<TextView>(R.id.tipTextView).text = "红包已过期"
                findViewById<TextView>(R.id.tipTextView)
                    .setTextColor(ContextCompat.getColor(this@RedPacketDetailActivity,
                        R.color.color_9899A8))
            } else {
                if (detailData.countDetails.giftFrom) {//我发出的
                    if (detailData.countDetails.grabDoneStatus) {//领取了
                        findViewById<TextView>(R.id.tipTextView).text = "对方已领取"
                        findViewById<TextView>(R.id.tipTextView)
                            .setTextColor(ContextCompat.getColor(this@RedPacketDetailActivity,
                                R.color.color_9899A8))
                    } else {//未领取
                        findViewById<TextView>(R.id.tipTextView).text = "对方未领取"
                        findViewById<TextView>(R.id.tipTextView)
                            .setTextColor(ContextCompat.getColor(this@RedPacketDetailActivity,
                                R.color.color_202237))
                    }
                }
            }
            findViewById<View>(R.id.dividerView).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTeamDetail(detailData: RedPacketDetailData) {
        // The team header can hide the amount block. It writes the count summary line and fills
        // the list below the header.
        mHeader.apply {
            //是否是手气红包，1为手气红包
            findViewById<ImageView>(R.id.randomIcon).visibility =
                if (detailData.countDetails.giftType == 1) View.VISIBLE else View.GONE
            val grabMoney = detailData.countDetails.grabMoney
            // TextUtils.isEmpty covers both null and "". In that case the amount layout and the
            // tip are both hidden instead of showing a blank amount.
            if (!TextUtils.isEmpty(grabMoney)) {
                findViewById<TextView>(R.id.amountTextView).text = grabMoney
            } else {
                findViewById<LinearLayout>(R.id.amountLayout).visibility = View.GONE
                findViewById<TextView>(R.id.tipTextView).visibility = View.GONE
            }
            //总个数
            val total = detailData.countDetails.total
            //已领取个数
            val use = detailData.countDetails.use
            //总金额
            val money = detailData.countDetails.money
            //发出去的金额显示，收到的不显示
            val totalText = getMoneyText(detailData.countDetails.giftFrom, money)
            // Expiry is checked before the grabbed-out state. With use=2, total=5, giftFrom true
            // and money "10", the text is "已领取2/5个，共10元，红包已过期".
            if (detailData.countDetails.expireStatus) {//过期
                findViewById<TextView>(R.id.countTextView).text =
                    "已领取${use}/${total}个${totalText}，红包已过期"
            } else {
                // The sold-out line uses the spend-time text from Utils.grabSpendTime with the
                // packet's time value.
                if (detailData.countDetails.grabDoneStatus) {//已抢光
                    val spendTime =
                        Utils.grabSpendTime(detailData.countDetails.time)
                    findViewById<TextView>(R.id.countTextView).text =
                        "${total}个红包${totalText}，${spendTime}被抢光"
                } else {
                    //我发出的，收到但是未领取的
                    val waitingText =
                        if (detailData.countDetails.giftFrom) {
                            "，等待领取"
                        } else {
                            ""
                        }
                    // An unexpired packet sent by the user that is not yet grabbed out, with
                    // use=3, total=5 and money "10", gives "已领取3/5个，共10元，等待领取". A received packet
                    // drops both suffixes.
                    findViewById<TextView>(R.id.countTextView).text =
                        "已领取${use}/${total}个${totalText}${waitingText}"
                }
            }
            // An empty list leaves the adapter with whatever data it already holds.
            if (detailData.listDetails.isNotEmpty()) {
                mAdapter.setNewData(detailData.listDetails)
            }
        }
    }

    /**
     * Only P2P pages make the balance link visible and clickable. For Team pages it keeps the
     * visibility set in the layout.
     */
    private fun showViewMyBalance() {
        if (mSessionType == SessionTypeEnum.P2P.value) {
            findViewById<TextView>(R.id.tv_view_my_balance).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_view_my_balance).setOnClickListener {
                ARouter.getInstance().build("/me/balance").navigation(this)
            }
        }
    }

    /**
     * The exit transition is set after super.finish so that it applies to this close. finish is
     * also called from the parameter check in onCreate, where mFadeIn has already been read.
     */
    override fun finish() {
        super.finish()
        if (mFadeIn) {
            overridePendingTransition(R.anim.activity_hold, R.anim.activity_fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ImmersionBar is configured before the extras are read, so the status bar setup happens
        // even when the page closes at once.
        ImmersionBar.with(this)
            .statusBarView(R.id.iv_red_packet_status_bar)
            .navigationBarColor(R.color.white) //设置导航栏颜色
            .navigationBarDarkIcon(true) //设置导航栏深色模式
            .init()
        val info = intent.getSerializableExtra(INFO_KEY) as? RedPacketBaseInfo
        mSessionType = intent.getIntExtra(SESSION_TYPE, -1)
        mFadeIn = intent.getBooleanExtra(FADE_IN, false)
        Blog.i(TAG, "onCreate: RedPacketInfo=$info,mSessionType=$mSessionType")
        // A missing or wrongly typed info extra, or any session type other than P2P or Team, shows
        // a toast and closes the page. The return keeps the lateinit fields from being read.
        if (info == null ||
            (mSessionType != SessionTypeEnum.P2P.value && mSessionType != SessionTypeEnum.Team.value)
        ) {
            showToast("红包参数错误")
            finish()
            return
        }
        mRedPacketInfo = info

        // Order matters here. initView needs mRedPacketInfo, and loadData's callback needs the
        // header that initView inflates.
        initView()
        initListener()
        loadData()
    }

    private fun initListener() {

    }
}
