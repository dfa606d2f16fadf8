/*
 * Shows the signed-in user's profile tab (avatar, name, department, signature, medals and a random
 * quote with a like button) and routes taps to other screens through ARouter paths. Each onResume
 * reloads the profile from the view model. A successful load fills the header, rebuilds the
 * signature and then fetches a random quote, whose arrival resizes the header background and blurs
 * the avatar into it. Callbacks share state through meTabInfo, currentSoulChickenSoup,
 * currentAvatarImage and isThumbingUp. initView runs in onViewCreated, before the first onResume
 * load, so medalAdapter already exists when medals arrive.
 */
package com.ixtavan.ei.me.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.medal.ItemDecorationSpace
import com.ixtavan.ei.common.medal.MedalAdapter
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.TouchDelegateUtil
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.version.AppUpgradeDialogFragment
import com.ixtavan.ei.common.version.AppUpgradeManager
import com.ixtavan.ei.common.version.NewVersionCallback
import com.ixtavan.ei.common.version.NewVersionInfo
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.utils.FragmentUtil
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.isFastClick
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.data.vo.MeTabInfo
import com.ixtavan.ei.me.data.vo.SoulChickenSoup
import com.ixtavan.ei.me.data.vo.ThumbUpRequest
import com.ixtavan.ei.me.ui.widget.VerticalImageSpan
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.ProfileViewModel
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.me_tabfragment.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

@Route(path = "/me/main")
class MeTabFragment : BaseMvvmFragment<ProfileViewModel>() {

    /**
     * Filled by the ARouter inject call in onCreate; being lateinit, reading it before then
     * throws.
     */
    @Autowired(name = "/message/imlogin")
    lateinit var iMLoginService: IMLoginService

    /**
     * Last profile from getMeInfo, null until the first success, so click handlers read it with
     * safe calls.
     */
    private var meTabInfo: MeTabInfo? = null
    /**
     * Thumbnail URL last blurred into the header background; compared with the current thumbnail
     * so Glide blurs again only when the URL changes.
     */
    private var currentAvatarImage = ""
    /**
     * Quote on screen, which the like button acts on; cleared at the start of each random fetch,
     * so taps made during a reload do nothing.
     */
    private var currentSoulChickenSoup: SoulChickenSoup? = null
    private var medalAdapter: MedalAdapter? = null
    /**
     * Set while a thumb-up request is in flight and cleared on both success and error, so only one
     * request runs at a time.
     */
    private var isThumbingUp = false

    override fun getViewModelFactory() = InjectorUtils.getProfileViewModelFactory()

    override fun getLayout() = R.layout.me_tabfragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Autowired fields of this fragment, including iMLoginService.
        ARouter.getInstance().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the settings, information or signature editor
        // screens fetches the profile again.
        initData()
    }

    private fun initData() {
        getMeInfo()
    }

    private fun initListener() {
        meQrcode.setOnClickListener {
            // isNullOrEmpty covers both a profile that has not loaded yet and a profile without
            // the URL; either case is logged and ignored.
            if (meTabInfo?.entranceGuardUrl.isNullOrEmpty()) {
                Blog.e(TAG, "initListener: 二维码url为空")
                return@setOnClickListener
            }
            ARouter.getInstance().build("/common/jockey_webview")
                .withBoolean("showMoreView", false)
                .withString("url", meTabInfo?.entranceGuardUrl)
                .withBoolean("shouldBoostLight", true)
                .withString("title", getString(R.string.me_qr_code_title))
                .navigation(requireActivity())
            // Reports the tap to the statistics SDK with a fixed event id and empty extra data;
            // the other handlers report their taps the same way.
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612684578252800", "", HashMap<String, String>())
        }
        mePageSetting.setOnClickListener {
            ARouter.getInstance().build("/me/personal/setting").navigation(requireContext())
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612719548983296", "", HashMap<String, String>())
        }
        mePageMyInfo.setOnClickListener {
            ARouter.getInstance().build("/me/personal/information").navigation(requireContext())
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612713661163520", "", HashMap<String, String>())
        }
        mePageMyBalance.setOnClickListener {
            ARouter.getInstance().build("/me/balance").navigation(requireContext())
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612720711264256", "", HashMap<String, String>())
        }
        mePageCheckNewVersion?.setOnClickListener {
            // Repeated quick taps are dropped. The event is reported before the network check, so
            // offline taps are counted too.
            if (isFastClick()) return@setOnClickListener
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612717662398464", "", HashMap<String, String>())
            if (NetworkUtil.isNetworkConnected(requireActivity())) {
                getVersionInfo()
            } else {
                R.string.common_connect_fail.showToast()
            }
        }
        mePageHelp.setOnClickListener {
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612714832226304", "", HashMap<String, String>())
            // When offline, a toast is shown. When online but the profile has not loaded, the tap
            // does nothing.
            if (!NetworkUtil.isNetworkConnected(requireActivity())) {
                R.string.common_connect_fail.showToast()
                return@setOnClickListener
            }
            meTabInfo?.let {
                ARouter.getInstance().build("/common/jockey_webview")
                    .withBoolean("showMoreView", false)
                    .withString("url", it.helpPage)
                    .navigation(activity)
            }
        }
        meHeadView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("avatarUrl", meTabInfo?.avatar)
            bundle.putString("avatarThumbUrl", meTabInfo?.avatarThumb)
            bundle.putInt("lookType", Constant.LOOK_TYPE_MY_AVATAR)
            // The image viewer gets both the full and the thumbnail avatar URL and is started with
            // Constant.REQUEST_CODE_MY_AVATAR as its request code.
            ARouter.getInstance().build("/message/image/picker").with(bundle).navigation(activity, Constant.REQUEST_CODE_MY_AVATAR)
        }
        mePageMyCollection.setOnClickListener {
            activity?.let { ARouter.getInstance().build("/message/collection").navigation(it) }
        }
        soulChickenSoupLikeIcon.setOnClickListener {
            // showDefaultSoulChickenSoup hides the icon with GONE; this check ignores taps made in
            // that state.
            if (soulChickenSoupLikeIcon.visibility != View.VISIBLE) return@setOnClickListener
            currentSoulChickenSoup?.let {
                if (NetworkUtil.isNetworkConnected(activity)) {
                    doThumbUp(it)
                } else {
                    resources.getString(R.string.common_connect_fail).showToast()
                }
            }
        }

        meMyMedal.setOnClickListener {
            val bundle = Bundle()
            // Falls back to an empty string when the profile has not loaded.
            bundle.putString("friendDisplayNumber", meTabInfo?.imCode ?: "")
            ARouter.getInstance().build("/me/medal_wall").with(bundle).navigation(requireContext())
        }
    }

    @SuppressLint("GlideUsage")
    private fun getMeInfo() {
        // On success the header, signature and then a fresh random quote are shown, so each
        // profile load triggers one quote fetch. On failure the default quote is shown and the
        // header keeps its previous content.
        mViewModel.meTabInfo().ioToMain()
            .subscribe({
                showMeTabInfo(it)
                showSignature(it.signature)
                showRandomContent()
            }, {
                showDefaultSoulChickenSoup()
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun getVersionInfo() {
        Blog.i(TAG, "appUpgradeLog->用户手动检查更新")
        AppUpgradeManager.getInstance().getNewVersion(object : NewVersionCallback {
            override fun onResult(success: Boolean, info: NewVersionInfo?, isAvoidShare: Boolean) {
                // The result can arrive after the fragment is no longer usable, so nothing is
                // touched unless isSafeFragment passes.
                if (FragmentUtil.isSafeFragment(this@MeTabFragment)) {
                    val manager = requireActivity().supportFragmentManager
                    // 不能在Activity执行过 onSaveInstanceState() 后提交事务，会发生异常
                    // 若需要，可用 commitAllowingStateLoss(); 来代替
                    if (manager.isStateSaved) {
                        return
                    }
                    // Only a successful result with info shows the new-version badge and the
                    // upgrade dialog. Any other result hides the badge and shows the up-to-date
                    // toast.
                    if (success && info != null) {
                        mePageCheckNewVersion?.findViewById<TextView>(R.id.item_new_version)?.visibility = View.VISIBLE
                        AppUpgradeDialogFragment.newInstance(info).show(requireActivity().supportFragmentManager, "AppUpgradeDialogFragment")
                    } else {
                        mePageCheckNewVersion?.findViewById<TextView>(R.id.item_new_version)?.visibility = View.GONE
                        ToastUtils.showSuccessImageToast(R.string.me_is_most_version)
                    }
                }
            }
        })
    }


    @SuppressLint("GlideUsage")
    private fun showMeTabInfo(meTabInfo: MeTabInfo) {
        // Stored first, so click handlers and the later showInfoLayoutBg see the new profile.
        this.meTabInfo = meTabInfo
        Glide.with(this)
            .load(meTabInfo.avatarThumb)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(meHeadView)

        val medals = meTabInfo.medals
        // A non-empty raw medal list shows the medal entry. The recycler is shown only if parsing
        // yields at least one medal; otherwise it keeps its previous visibility.
        if (!medals.isNullOrEmpty()) {
            val medalList = RockUtils.parseMedalIconType(medals) as MutableList<Medal>
            if (medalList.isNotEmpty()) {
                meMedalRecycler.visibility = View.VISIBLE
                medalAdapter?.setData(medalList)
            }
            meMyMedal.visibility = View.VISIBLE
        } else {
            meMyMedal.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the recycler's space in the layout.
            meMedalRecycler.visibility = View.INVISIBLE
        }
        meName.text = meTabInfo.name
        meDepartment.text = meTabInfo.departmentPathName
    }

    @SuppressLint("GlideUsage")
    private fun showSignature(text: String) {
        // Non-empty text gets a two-space "[icon]" suffix. Empty text is replaced by the grey
        // placeholder plus the same suffix.
        var spannableString = when {
            text != "" -> {
                SpannableString("$text  [icon]")

            }
            else -> {
                SpannableString("添加工作签名  [icon]")
            }
        }

        if (spannableString.contains("添加工作签名")) {
            // The placeholder is 6 characters long, so the span 0..6 colours exactly that text.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF9899A8")), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.me_icon_edit, null)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // "[icon]" is 6 characters, so length-6..length covers only the marker. For example, "Hi
        // [icon]" has length 10, and the drawable replaces characters 4..10.
        spannableString.setSpan(VerticalImageSpan(drawable), spannableString.length - 6, spannableString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        meSignature.text = spannableString
        meSignature.setOnClickListener {
            // Passes the raw text, empty for the placeholder, to the editor rather than the
            // displayed spannable.
            ARouter.getInstance().build("/me/personal/editsignature").withString("text", text).navigation(requireActivity())
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.type, "6612712540366848", "", HashMap<String, String>())
        }
    }

    @SuppressLint("GlideUsage")
    private fun showInfoLayoutBg() {
        // Posted so the quote text has been laid out; before layout lineCount is still 0 and would
        // fall into the else branch.
        soulChickenSoupContent.post {
            // One or two lines use the 82dp background and three lines the 104dp one. Any other
            // count keeps the current background but still sizes the header for 104dp.
            val height = when (soulChickenSoupContent.lineCount) {
                1, 2 -> {
                    soulChickenSoupBg.setBackgroundResource(R.drawable.me_soul_chicken_soup_two_line_bg)
                    changeHeight(dp2px(82f))
                }
                3 -> {
                    soulChickenSoupBg.setBackgroundResource(R.drawable.me_soul_chicken_soup_three_line_bg)
                    changeHeight(dp2px(104f))
                }
                else -> dp2px(104f)
            }
            // Header height is the quote box height plus the quote container's top offset. For
            // example, 246px plus a top of 300px gives 546px.
            val totalHeight = height + soulChickenSoupCL.top

            // the front layer shares the background's layout params
            val bgParams = (meInfoLayoutBg.layoutParams as RelativeLayout.LayoutParams).apply {
                this.height = totalHeight
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            meInfoLayoutBg.layoutParams = bgParams
            meInfoLayoutFront.layoutParams = bgParams
            meInfoLayout.apply {
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    this.height = ViewGroup.LayoutParams.MATCH_PARENT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                requestLayout()
            }

            // Blurs only when the fragment is usable, the profile exists and the thumbnail differs
            // from the last one. currentAvatarImage is updated before loading, so the same URL is
            // never blurred twice in a row.
            if (FragmentUtil.isSafeFragment(this@MeTabFragment) && meTabInfo != null && meTabInfo!!.avatarThumb != currentAvatarImage) {
                currentAvatarImage = meTabInfo!!.avatarThumb
                Glide.with(this@MeTabFragment).load(currentAvatarImage)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(14, 8)))
                    .into(meInfoLayoutBg)
            }
        }
    }

    /**
     * Sets the quote background's height and returns that same value, so the when branches in
     * showInfoLayoutBg can use the call as their result.
     */
    private fun changeHeight(height: Int): Int {
        soulChickenSoupBg.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                this.height = height
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        return height
    }

    private fun showRandomContent() {
        // Cleared before the request, so a like tap made during the fetch is ignored.
        currentSoulChickenSoup = null
        mViewModel.randomGetContent().ioToMain()
            .subscribe({
                currentSoulChickenSoup = it
                // The text is set before showInfoLayoutBg so that its posted measurement sees the
                // new line count.
                soulChickenSoupContent.text = it.content.content
                notifyThumbUpStatus(it)
                showInfoLayoutBg()
            }, {
                // On error the header background is neither resized nor re-blurred.
                showDefaultSoulChickenSoup()
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun showDefaultSoulChickenSoup() {
        // Hiding the icon also disables likes, because the listener checks visibility;
        // notifyThumbUpStatus makes it visible again.
        soulChickenSoupLikeIcon.visibility = View.GONE
        soulChickenSoupContent.text = resources.getString(R.string.me_soul_chicken_soup_default_content)
        soulChickenSoupLikeNumber.visibility = View.GONE
    }

    private fun doThumbUp(soulChickenSoup: SoulChickenSoup) {
        if (isThumbingUp) return //有点赞还在进行中,不再继续
        isThumbingUp = true
        // Flips the state: not-clicked becomes clicked, and any other status becomes not-clicked.
        val doThumbUpStatus = if (soulChickenSoup.thumbUpStatus == SoulChickenSoup.THUMB_UP_STATUS_NO_CLICK) SoulChickenSoup.THUMB_UP_STATUS_CLICKED else SoulChickenSoup.THUMB_UP_STATUS_NO_CLICK
        val request = ThumbUpRequest(soulChickenSoup.businessKey, doThumbUpStatus)
        mViewModel.thumbUp(request).ioToMain()
            .subscribe({
                isThumbingUp = false
                // A false result leaves the status and count unchanged.
                if (!it) return@subscribe
                soulChickenSoup.thumbUpStatus = doThumbUpStatus
                // Status 1 adds one to the count. Any other status removes one but never goes
                // below zero, so a count of 0 stays 0.
                if (doThumbUpStatus == 1) {
                    soulChickenSoup.thumbUpNumber += 1
                } else {
                    if (soulChickenSoup.thumbUpNumber >= 1) {
                        soulChickenSoup.thumbUpNumber -= 1
                    }
                }
                notifyThumbUpStatus(soulChickenSoup)
            }, {
                isThumbingUp = false
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    private fun notifyThumbUpStatus(currentSoulChickenSoup: SoulChickenSoup) {
        // Records the item as current, so the next like tap acts on it.
        this.currentSoulChickenSoup = currentSoulChickenSoup
        val isTagUp = currentSoulChickenSoup.thumbUpStatus == SoulChickenSoup.THUMB_UP_STATUS_CLICKED
        // The selected state mirrors whether the item is liked. The icon and the count are shown
        // again, undoing showDefaultSoulChickenSoup.
        soulChickenSoupLikeIcon.isSelected = isTagUp
        if (soulChickenSoupLikeIcon.visibility != View.VISIBLE) {
            soulChickenSoupLikeIcon.visibility = View.VISIBLE
        }
        soulChickenSoupLikeNumber.text = currentSoulChickenSoup.thumbUpNumber.toString()
        if (soulChickenSoupLikeNumber.visibility != View.VISIBLE) {
            soulChickenSoupLikeNumber.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val TAG = "MeTabFragment"
    }

    private fun initView() {
        // The argument is read untyped. Only an Int greater than 0 resizes the status bar spacer
        // (for example, 72 gives 72px); otherwise the layout height stays.
        val height:Any? = arguments?.get("status_bar_height")
        if (height is Int && height > 0) {
            statusBarHeight.apply {
                layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                    this.height = height
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }

        // Created here, before onResume loads data, since showMeTabInfo only uses it through a
        // safe call.
        medalAdapter = MedalAdapter()
        meMedalRecycler.apply {
            adapter = medalAdapter
            addItemDecoration(ItemDecorationSpace(1f))
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        //版本号
        mePageCheckNewVersion?.findViewById<TextView>(R.id.item_right_value)?.text = AppConfig.getVersionInfo().name
        //最新版本
        if (AppUpgradeManager.getInstance().hasNewVersion()) {
            // The badge starts from the upgrade manager's cached state; a manual check in
            // getVersionInfo can later change it.
            mePageCheckNewVersion?.findViewById<TextView>(R.id.item_new_version)?.visibility = View.VISIBLE
        } else {
            mePageCheckNewVersion?.findViewById<TextView>(R.id.item_new_version)?.visibility = View.GONE
        }

        // Enlarges the like icon's touch area using a 35dp extent, since the icon itself is small.
        TouchDelegateUtil.setTouchDelegate(soulChickenSoupLikeIcon, dp2px(35f))
    }

    /**
     * Uploads the file at path as the multipart part "file", named avatar.jpg. On success it
     * reloads the profile, so the new thumbnail appears and, because its URL differs, the blurred
     * background is refreshed. On error it only prints the stack trace.
     */
    fun setAvatar(path: String) {

        val file = File(path)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val filePart: MultipartBody.Part = MultipartBody.Part.createFormData("file", "avatar.jpg", requestBody)
        mViewModel.setAvatar(filePart).ioToMain()
            .subscribe({
                getMeInfo()
            }, {
                it.printStackTrace()
            }).addTo(mDisposable)
    }

}
