/*
 * Shows one employee's profile page, reached by route with a "friendDisplayNumber" extra. onCreate
 * injects routed fields, builds the recycler views in initView, then initData loads the employee
 * through the view model and hands the result to handleData. handleData fills the page and only
 * then attaches the click, star and scroll listeners. The loaded EmployeeDetail is kept in
 * employeeDetail and read by the later click handlers: chat, audio and video call, avatar viewer,
 * medal wall and remark editing. Each of these does nothing, or sends null values, until a load
 * has finished. The star toggle writes the frequent-contact flag back through the view model and
 * puts the star back if the request fails.
 */
package com.ixtavan.ei.me.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.enums.AVCallType
import com.ixtavan.ei.common.event.NotifyFrequenterEvent
import com.ixtavan.ei.common.manager.Hubble
import com.ixtavan.ei.common.medal.ItemDecorationSpace
import com.ixtavan.ei.common.medal.MedalAdapter
import com.ixtavan.ei.common.medal.TYPE_PERSONAL_INFO
import com.ixtavan.ei.common.provider.IStartMessageActivityProvider
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.RemarkPersonBean
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.ResignationUtils
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.event.EnterChatEvent
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ClipboardUtil
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.PhoneUtils
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.CustomScrollView
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.adapter.PartnerAdapter
import com.ixtavan.ei.me.data.vo.EmployeeDetail
import com.ixtavan.ei.me.data.vo.Partner
import com.ixtavan.ei.me.ui.FriendModifyRemarksActivity
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.ProfileViewModel
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.me_activity_personal_homepage_new.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/me/personal/homepage")
class ProfileActivity : BaseMvvmActivity<ProfileViewModel>(), View.OnClickListener,
    CustomScrollView.onScrollChangedListener {

    companion object {
        const val EXTRA_ANCHOR: String = "anchor"
        const val EXTRA_AMOUNT: String = "account"
        const val EXTRA_PERSON = "person"
        const val EXTRA_CUSTOMIZATION = "customization"
        const val TAG = "ProfileActivity"
    }

    /**
     * Set only in getMiddleView; the scroll callbacks write the employee's name into it or clear
     * it.
     */
    private lateinit var titleView: TextView
    /**
     * Display number of the profile being shown, read from the intent in initData; the medal wall
     * route reuses it.
     */
    private lateinit var account: String

    //勋章墙
    private lateinit var mMedalAdapter: MedalAdapter
    /**
     * A single adapter instance is attached to all four partner recycler views in initView, so
     * every row shows the same list.
     */
    private lateinit var mPartnerAdapter: PartnerAdapter
    /**
     * Null until the load in initData finishes; set to the loaded data on success, or to an empty
     * EmployeeDetail on error. Every click handler reads it through a null check.
     */
    private var employeeDetail: EmployeeDetail? = null

    /**
     * Filled by ARouter.getInstance().inject(this) in onCreate; startActivityByImCode does nothing
     * while it is still null.
     */
    @JvmField
    @Autowired(name = "/message/feedback")
    var iStartP2PFeedbackProvider: IStartMessageActivityProvider? = null


    override fun getLayout(): Int {
        return R.layout.me_activity_personal_homepage_new
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * Keeps the created title view so onScrollToBottom and onScrollToTop can change its text
     * later; it starts empty.
     */
    override fun getMiddleView(context: Context): View {
        val title = TextView(context).apply {
            TextViewCompat.setTextAppearance(this, com.ixtavan.ei.library.R.style.TitleText)
        }
        titleView = title
        return title
    }

    /**
     * The "more" icon opens the remark editor, which needs a loaded employee to do anything.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun getRightView(context: Context): View {
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.black_icon_more)
        imageView.setOnClickListener {
            goRemarkActivity()
        }
        return imageView
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        InjectorUtils.getProfileViewModelFactory()


    /**
     * Opens this same profile route for the leader. The leader's IM code is passed under
     * "friendDisplayNumber", the key initData reads as the account.
     */
    private fun lookLeaderInfo(imCode: String?) {
        val bundle = Bundle()
        bundle.putString("friendDisplayNumber", imCode)
        ARouter.getInstance().build("/me/personal/homepage")
            .with(bundle)
            .navigation(this@ProfileActivity)
    }

    /**
     * Fills every section of the page from one loaded employee, then calls initListener. The
     * star's checked state is set before its listener exists, so the first display does not send a
     * frequent-contact update.
     */
    @SuppressLint("SetTextI18n")
    private fun handleData(emp: EmployeeDetail) {

        //部门
        if (emp.position.isEmpty()) {
            // An empty position shows only the department path; otherwise the two are joined, e.g.
            // "Sales" and "Manager" become "Sales-Manager".
            personalHomepagePosition.text = emp.departmentPathName
        } else {
            personalHomepagePosition.text = emp.departmentPathName + "-" + emp.position
        }

        //上级关系
        if (!TextUtils.isEmpty(emp.leaderName)) {
            // The leader's name and arrow both open the leader's profile; with no leader name, the
            // whole leader row is hidden.
            personalHomepageLeaderValue.text = emp.leaderName
            personalHomepageLeaderRightArrow.visibility = View.VISIBLE
            //点击箭头
            personalHomepageLeaderRightArrow.setOnClickListener {
                lookLeaderInfo(emp.leaderImCode)
            }

            personalHomepageLeaderValue.setOnClickListener {
                lookLeaderInfo(emp.leaderImCode)
            }
        } else {
            personalHomepageLeaderValue.visibility = View.GONE
            personalHomepageLeaderRightArrow.visibility = View.GONE
            personalHomepageLeader.visibility = View.GONE
        }

        //员工号
        personalHomepageNumberValue.text = emp.displayNumber
        //邮箱
        personalHomepageEmailValue.text = emp.email

        //办公地址
        if (TextUtils.isEmpty(emp.office)) {
            personalHomepageOfficeAddress.visibility = View.GONE
            personalHomepageOfficeAddressValue.visibility = View.GONE
        } else {
            personalHomepageOfficeAddressValue.text = emp.office
            personalHomepageOfficeAddress.visibility = View.VISIBLE
            personalHomepageOfficeAddressValue.visibility = View.VISIBLE
        }

        // Only the exact value "女" gets the female icon; any other value, including an empty one,
        // gets the male icon.
        if (emp.sex == "女") { //女
            personalHomepageGender.background = getDrawable(R.drawable.me_icon_sex_female)
        } else { //男
            personalHomepageGender.background = getDrawable(R.drawable.me_icon_sex_male)
        }
        Glide.with(this).load(emp.avatarThumb).apply(GlideUtils.getCommonRequestOptions())
            .into(personalHomepageAvatar)

        if (!TextUtils.isEmpty(emp.signature)) {
            tv_signature_content?.text = emp.signature
            signatureGroup?.visibility = View.VISIBLE
        } else {
            signatureGroup?.visibility = View.GONE
        }
        // Local remark data is looked up by display number. myFrequenter == 1 means the contact is
        // starred, and the remark name, if set, replaces the name in the heading.
        val remarkPersonBean: RemarkPersonBean? = AuthManager.getInstance()
            .remarkHashMap[emp.displayNumber]
        if (remarkPersonBean != null) {
            Blog.d(remarkPersonBean.toString())
            if (remarkPersonBean.myFrequenter == 1) {
                personalHomepageStar.background = getDrawable(R.drawable.me_icon_star_selected)
                personalHomepageStar.isChecked = true
            } else {
                personalHomepageStar.background = getDrawable(R.drawable.me_icon_star)
                personalHomepageStar.isChecked = false
            }
            // This reads the employeeDetail field, not emp; initData assigns the field before
            // calling here, so both hold the same object.
            employeeDetail?.let { handleRemarkNameShow(remarkPersonBean.remarkName, it) }
        } else {
            personalHomepageStar.background = getDrawable(R.drawable.me_icon_star)
            personalHomepageStar.isChecked = false
            employeeDetail?.let {
                personalHomepageRemarkName.text = it.name
            }
        }

        if (TextUtils.isEmpty(emp.mobile)) {
            personalHomepagePhoneNumber.visibility = View.GONE
            personalHomepagePhoneNumberValue.visibility = View.GONE
        } else {
            personalHomepagePhoneNumber.visibility = View.VISIBLE
            personalHomepagePhoneNumberValue.visibility = View.VISIBLE
            personalHomepagePhoneNumberValue.text = emp.mobile
        }

        // Resigned employees get a "view history messages" entry that opens the chat, and the
        // media section is hidden.
        if (ResignationUtils.isUserResignationByStatusStr(emp.hrStatus)) {
            LookAtHistoryMessage.visibility = View.VISIBLE
            personalHomepageHrStatus.visibility = View.VISIBLE

            personalHomepageMedia.visibility = View.GONE
            LookAtHistoryMessage.setOnClickListener {
                startActivityByImCode()
            }
        }
        if (emp.isActive == 0) {
            active_status.visibility = View.VISIBLE
        }
        // The call buttons are hidden when the profile belongs to the signed-in user, compared by
        // IM code.
        if (TextUtils.equals(
                AuthManager.getInstance().getCurrentUserInfo().getImCode(),
                emp.imCode
            )
        ) {
            personalHomepageVoiceCall.visibility = View.GONE
            personalHomepageVoiceCallText.visibility = View.GONE
            personalHomepageVideoCall.visibility = View.GONE
            personalHomepageVideoCallText.visibility = View.GONE
        } else {
            personalHomepageVoiceCall.visibility = View.VISIBLE
            personalHomepageVoiceCallText.visibility = View.VISIBLE
            personalHomepageVideoCall.visibility = View.VISIBLE
            personalHomepageVideoCallText.visibility = View.VISIBLE
        }
        // Each medal number is resolved through RockUtils.getMedal; entries it cannot resolve are
        // skipped, and each kept one gets its grant time formatted as yyyy.MM.dd.
        val medalDetailsList = emp.medalDetails
        var medals: MutableList<Medal> = arrayListOf()
        for (i in 0 until medalDetailsList.size) {
            val medal = RockUtils.getMedal(medalDetailsList[i].medalNumber.toString())
            if (medal != null) {
                val time =
                    TimeUtil.getDateTimeString(medalDetailsList[i].grantTime, "yyyy.MM.dd")
                medal.grantTime = time
                medals.add(medal)
            }
        }
        // The wall shows at most the first three resolved medals, but the count label uses the raw
        // list size. For example, 5 entries with 4 resolved show 3 medals and "共5枚". If none
        // resolve, the medal group keeps its layout visibility.
        if (medals.isNotEmpty()) {
            medalGroup.visibility = View.VISIBLE
            if (medals.size > 3) {
                medals = medals.subList(0, 3)
            }
            personalHomepageMedalNumber.text = "共" + medalDetailsList.size + "枚"
            mMedalAdapter.setData(medals)
        }
        initListener()
    }

    /**
     * With a remark name, it becomes the main name and the real name is shown in brackets, e.g.
     * "Boss" and "(Li)". With an empty or null remark, the real name is shown alone and the
     * bracket line is cleared.
     */
    private fun handleRemarkNameShow(remarkName: String?, emp: EmployeeDetail) {
        if (!TextUtils.isEmpty(remarkName)) {
            personalHomepageRemarkName.text = remarkName
            personalHomepageName.text = String.format("(%s)", emp.name)
        } else {
            personalHomepageRemarkName.text = emp.name
            personalHomepageName.text = ""
        }
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // Without a display number, the page cannot load anything, so it shows a parameter error
        // and closes.
        account = intent.getStringExtra("friendDisplayNumber") ?: ""
        if (account.isEmpty()) {
            showToast(R.string.common_params_error)
            finish()
            return
        }
        val employeeInfo = mViewModel.getEmployeeInfo(account)
        mStatusLayoutManager.showLoading()
        // The request is added to mDisposable so it ends with the activity's disposables. On
        // success, the content is shown and handleData runs.
        employeeInfo.ioToMain().subscribe({ data ->
            mStatusLayoutManager.hideLoading()
            mStatusLayoutManager.showContent()
            this.employeeDetail = data
            personalHomepageScrollView.visibility = View.VISIBLE
            handleData(data)
        }, { e ->
            this.employeeDetail = EmployeeDetail()
            e.printStackTrace()
            personalHomepageScrollView.visibility = View.GONE
            mStatusLayoutManager.showNetWorkError()
        }).addTo(mDisposable)

        // The partner rows are filled with three fixed drawables, whatever the load result.
        val sampleEmployees = listOf(
            Partner(R.drawable.me_circle_photo1),
            Partner(R.drawable.me_circle_photo2),
            Partner(R.drawable.me_circle_photo3))
        mPartnerAdapter.setData(sampleEmployees)
    }

    /**
     * Called from handleData, so these listeners exist only after a successful load. A failed load
     * leaves the avatar, star, call and phone views without handlers.
     */
    private fun initListener() {
        personalHomepageAvatar.setOnClickListener(this)
        personalHomepageStar.setOnCheckedChangeListener(CheckListener())
        personalHomepageVideoCall.setOnClickListener(this)
        personalHomepageVoiceCall.setOnClickListener(this)
        personalHomepageSendMessageIcon.setOnClickListener(this)
        personalHomepageScrollView.setOnScrollChangedListener(this)
        personalHomepagePhoneNumberValue.setOnClickListener(this)
        personalHomepageMedalNumber.setOnClickListener(this)
        personalHomepageMedalNumberRightArrow.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.personalHomepageAvatar -> {
                //点击头像
                val bundle = Bundle()
                bundle.putString("avatarUrl", employeeDetail?.avatar)
                bundle.putString("avatarThumbUrl", employeeDetail?.avatarThumb)
                //查看头像
                bundle.putInt("lookType", Constant.LOOK_TYPE_USER_AVATAR)

                ARouter.getInstance()
                    .build("/message/image/picker")
                    .with(bundle)
                    .navigation(this)
            }
            R.id.personalHomepageVideoCall -> {
                onVideoCallClick()
            }
            R.id.personalHomepageVoiceCall -> {
                onAudioCallClick()
            }
            // 发消息
            R.id.personalHomepageSendMessageIcon -> {
                startActivityByImCode()
            }

            R.id.personalHomepagePhoneNumberValue -> {
                // Looks up the same view that was clicked, so the phone menu can read its current
                // text.
                val phoneView: TextView = findViewById(R.id.personalHomepagePhoneNumberValue)
                setPhoneClick(phoneView)
            }
            // 勋章墙
            R.id.personalHomepageMedalNumber,
            R.id.personalHomepageMedalNumberRightArrow -> {
                // The number label and its arrow both open the full medal wall for the same
                // display number.
                ARouter.getInstance()
                    .build("/me/medal_wall")
                    .withString("friendDisplayNumber", account)
                    .navigation(this@ProfileActivity)
            }
        }
    }

    /**
     * Scrolled down, the title bar shows the employee's name; back at the top it is cleared again.
     */
    override fun onScrollToBottom() {
        employeeDetail?.let {
            titleView.text = it.name
        }
    }

    override fun onScrollToTop() {
        titleView.text = ""
    }

    /**
     * The top margin of the root layout is pulled up by 8dp.
     */
    private fun initView() {
        val homepageActivityLayout =
            findViewById<ConstraintLayout>(R.id.homepageActivityLayout)
        val params = homepageActivityLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = dp2px(-8F)
        mMedalAdapter = MedalAdapter(TYPE_PERSONAL_INFO, this)
        personalHomepageMedalRecyclerView?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personalHomepageMedalRecyclerView?.adapter = mMedalAdapter
        // Medal spacing is computed from the screen width. It subtracts two 26dp side margins and
        // three 100dp items, then halves the rest. For example, 1080px wide at density 3 gives
        // (1080 − 156 − 900) / 2 = 12px.
        val displayMetrics = Resources.getSystem().displayMetrics
        val leftSpace = displayMetrics.widthPixels // Get screen width
        val space = (leftSpace - dp2px(26F) * 2 - dp2px(100F) * 3) / 2
        personalHomepageMedalRecyclerView.addItemDecoration(
            ItemDecorationSpace(
                space.toFloat(),
                false
            )
        )
        mPartnerAdapter = PartnerAdapter()
        personalHomepagePartnerRecyclerView?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personalHomepagePartnerRecyclerView?.adapter = mPartnerAdapter
        personalHomepagePartnerRecyclerView2?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personalHomepagePartnerRecyclerView2?.adapter = mPartnerAdapter
        personalHomepagePartnerRecyclerView3?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personalHomepagePartnerRecyclerView3?.adapter = mPartnerAdapter
        personalHomepagePartnerRecyclerView4?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personalHomepagePartnerRecyclerView4?.adapter = mPartnerAdapter
        // Only the first partner row stays visible, even though all four share the adapter.
        personalHomepagePartnerRecyclerView4.visibility = View.GONE
        personalHomepagePartnerRecyclerView3.visibility = View.GONE
        personalHomepagePartnerRecyclerView2.visibility = View.GONE
    }

    /**
     * Posts EnterChatEvent first. The peer-to-peer chat is started 20 ms later on the main looper,
     * using the loaded IM code and the routed provider. It does nothing if either is null.
     */
    private fun startActivityByImCode() {
        EventBus.getDefault().post(EnterChatEvent())
        Handler(AppConfig.application.mainLooper).postDelayed({
            employeeDetail?.let {
                iStartP2PFeedbackProvider?.startP2PActivity(
                    this@ProfileActivity,
                    it.imCode,
                    true,
                    false
                )
            }
        }, 20)
    }

    /**
     * Checks run in order: network, system phone call, existing audio or video session. Each
     * failing check stops the call; the last two also show an alert. Then the microphone
     * permission is requested, and only after it the camera permission, before the video call
     * starts.
     */
    private fun onVideoCallClick() {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }

        if (isPhoneInUse()) {
            Blog.d("ProfileActivity", "onVideoCallClick 已经在系统通话中")
            return
        }

        if (isInAVSession()) {
            Blog.d("ProfileActivity", "onVideoCallClick 已经在音视频通话中")
            return
        }

        RxPermissions(this).requestEachCombined(Manifest.permission.RECORD_AUDIO).subscribe(
            { permission ->
                if (permission.granted) {
                    requestCameraPermission()
                } else {
                    showRecordAudioDialog()
                }
            }

        ).addTo(mDisposable)
    }


    /**
     * Same checks as the video call, but only the microphone permission is needed before the audio
     * call starts.
     */
    private fun onAudioCallClick() {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }

        if (isPhoneInUse()) {
            Blog.d("ProfileActivity", "onAudioCallClick 已经在系统通话中")
            return
        }

        if (isInAVSession()) {
            Blog.d("ProfileActivity", "onAudioCallClick 已经在音视频通话中")
            return
        }

        RxPermissions(this).requestEach(Manifest.permission.RECORD_AUDIO).subscribe { permission ->
            if (permission.granted) {
                startAudioCall()
            } else {
                showRecordAudioDialog()
            }
        }.addTo(mDisposable)
    }


    /**
     * ACTION_CALL dials directly, so it needs the CALL_PHONE permission. On denial, the toast
     * differs by whether the system would still show the rationale (asking again) or not (the user
     * must go to settings).
     */
    @SuppressLint("CheckResult")
    private fun phoneCall(number: String) {
        RxPermissions(this)
            .requestEach(Manifest.permission.CALL_PHONE)
            .subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent(Intent.ACTION_CALL)
                    // 填写拨打必须包含前缀tel:
                    val data = Uri.parse("tel:$number")
                    intent.data = data
                    startActivity(intent)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showToast("需要打电话权限")
                } else {
                    showToast("需要去配置打电话权限")
                }
            }
    }


    /**
     * Both call types open the same route, differing only in meeting type and analytics ID. The
     * callee's IM code is sent as the account and as a one-item list; the code is null if nothing
     * has loaded.
     */
    private fun startAudioCall() {
        ARouter.getInstance().build("/message/audio_video_call")
            .withSerializable(
                "meeting_type",
                AVCallType.Audio1v1SessionSend
            )
            .withString("account", employeeDetail?.imCode)
            .withInt("type", SessionTypeEnum.P2P.value)
            .withStringArrayList(
                "user_im_code_list",
                ArrayList(listOf(employeeDetail?.imCode))
            )
            .navigation()
        Hubble.avcallEvent("7728915767191552", "card")
    }

    private fun startVideoCall() {
        ARouter.getInstance().build("/message/audio_video_call")
            .withSerializable(
                "meeting_type",
                AVCallType.Video1v1SessionSend
            )
            .withString("account", employeeDetail?.imCode)
            .withInt("type", SessionTypeEnum.P2P.value)
            .withStringArrayList(
                "user_im_code_list",
                ArrayList(listOf(employeeDetail?.imCode))
            )
            .navigation()
        Hubble.avcallEvent("7728920885880832", "card")
    }

    /**
     * Runs only after the microphone permission is granted; without the camera permission, the
     * video call is replaced by the settings dialog.
     */
    private fun requestCameraPermission() {
        RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA)
            .subscribe { permission ->
                if (permission.granted) {
                    startVideoCall()
                } else {
                    showCameraDialog()
                }
            }.addTo(mDisposable)
    }

    /**
     * The confirm button opens this app's system settings page so the permission can be turned on
     * there. Any failure to start that screen is caught and only printed.
     */
    private fun showRecordAudioDialog() {
        val title = getString(R.string.common_no_record_audio_permission)
        val msg = getString(R.string.common_request_record_audio_failed)
        val okBtnText = getString(R.string.common_setting)
        val noBtnText = getString(R.string.cancel)

        DialogUtils.showSubmitDialog(
            this,
            title,
            msg,
            okBtnText,
            noBtnText,
            View.OnClickListener {
                try {
                    val intent = Intent() // 应用详情
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { }
        )
    }

    private fun showCameraDialog() {
        val title = getString(R.string.common_no_camera_permission)
        val msg = getString(R.string.common_request_camera_failed)
        val okBtnText = getString(R.string.common_setting)
        val noBtnText = getString(R.string.cancel)

        DialogUtils.showSubmitDialog(
            this,
            title,
            msg,
            okBtnText,
            noBtnText,
            View.OnClickListener {
                try {
                    val intent = Intent() // 应用详情
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { }
        )
    }

    /**
     * Showing the alert is part of this check: a true result has already told the user why the
     * call was stopped.
     */
    private fun isPhoneInUse(): Boolean {
        if (PhoneUtils.phoneIsInUse(this)) {
            val title = getString(R.string.common_in_phone_calling)
            DialogUtils.showAlertDialog(this, { }, title, true)
            return true
        }
        return false
    }

    /**
     * Same pattern as isPhoneInUse, using the video meeting SDK's session flag.
     */
    private fun isInAVSession(): Boolean {
        if (WzzbVideoMeetingSDK.isInSession) {
            val title = getString(R.string.common_in_av_calling)
            DialogUtils.showAlertDialog(this, { }, title, true)
            return true
        }
        return false
    }

    /**
     * Opens the remark editor with request code 100. onActivityResult reacts only to result code
     * 101 with a "remarkName" extra. Nothing happens before an employee is loaded.
     */
    internal fun goRemarkActivity() {
        employeeDetail?.let {
            val bundle = Bundle()
            val intent = FriendModifyRemarksActivity.getIntent(this, bundle)
            intent.putExtra("displayNumber", it.displayNumber)
            intent.putExtra("imCode", it.imCode)
            startActivityForResult(intent, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the remark screen's success result updates the heading; an empty or missing remark
        // shows the real name again.
        if (requestCode == 100 && resultCode == 101) {
            val stringExtra = data?.getStringExtra("remarkName")
            employeeDetail?.let {
                handleRemarkNameShow(stringExtra, it)
            }
        }
    }

    /**
     * The order matters: inject fills the routed provider, and initView creates both adapters
     * before initData sets partner data and, later, medal data on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        initView()
        initData()

    }


    /**
     * Fires for both user taps and programmatic changes to isChecked. Checked sends flag 1 and
     * unchecked sends 0; the star drawable is switched at once, before the server answers.
     */
    private inner class CheckListener :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            Blog.d("isChecked:$isChecked")
            if (isChecked) {
                employeeDetail?.let {
                    setFrequenter(it.displayNumber, 1)
                }
                personalHomepageStar.background = getDrawable(R.drawable.me_icon_star_selected)

            } else {
                employeeDetail?.let {
                    setFrequenter(it.displayNumber, 0)
                }
                personalHomepageStar.background = getDrawable(R.drawable.me_icon_star)

            }
        }
    }

    /**
     * The star UI changes before this call. A success tells the contact tab to reload its frequent
     * contacts; an error puts the star back to its previous state and shows a message.
     */
    @SuppressLint("CheckResult")
    private fun setFrequenter(displayNumber: String?, frequenterValue: Int) {
        mViewModel.setFrequenter(displayNumber.orEmpty(), frequenterValue).ioToMain().subscribe(
            { EventBus.getDefault().post(NotifyFrequenterEvent()) }, { e ->
                e.printStackTrace()
                // The listener is removed while reverting, so setting isChecked back does not send
                // another update. A new CheckListener is attached afterwards.
                personalHomepageStar.setOnCheckedChangeListener(null)
                // Reverts to the state before the tap. For example, a failed request for 1 leaves
                // the star unchecked with the plain icon.
                personalHomepageStar.isChecked = frequenterValue != 1
                personalHomepageStar.background = getDrawable(
                    if (frequenterValue == 1) R.drawable.me_icon_star else R.drawable.me_icon_star_selected
                )
                personalHomepageStar.setOnCheckedChangeListener(CheckListener())
                // Only errors that are not ApiException show the connection-failure toast; an
                // ApiException is only printed.
                if (e !is ApiException) showToast(R.string.common_connect_fail)
            }
        )
    }

    /**
     * FLAG_DIM_BEHIND is turned on, and bgAlpha is written to the window's alpha attribute, where
     * 1 is opaque and 0 is transparent.
     */
    internal fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    /**
     * Offers copy or call for the shown phone number. LinkedHashMap keeps insertion order, so the
     * copy entry comes before the call entry when the map is iterated.
     */
    private fun setPhoneClick(phoneView: TextView) {
        val map = LinkedHashMap<String, View.OnClickListener>()
        map[getString(R.string.me_phone_copy)] = View.OnClickListener {
            ClipboardUtil.clipboardCopyText(this@ProfileActivity, phoneView.text)
            ToastUtils.showSuccessImageToast(
                this@ProfileActivity,
                resources.getString(R.string.common_copy_success)
            )
        }
        map[getString(R.string.me_phone_call)] = View.OnClickListener {
            phoneCall(phoneView.text.toString())
        }
        DialogUtils.showCommonBottomDialog(this@ProfileActivity, map)
    }
}
