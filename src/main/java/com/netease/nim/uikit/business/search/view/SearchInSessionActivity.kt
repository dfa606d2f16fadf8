/*
 * Runs a search inside one chat session across four tabbed pages (messages, files, pictures and
 * videos, links), each a fragment in a ViewPager2. The page on screen is held in
 * searchInSessionEvent; every request reads its search type and saved parameters and reports
 * results back to it. Typed text goes through a debounced Rx pipeline into
 * requestSearchChattingRecord, while the picture page skips text and goes through requestImage.
 * The sender filter (picker screen result) and the time filter (calendar dialog) update shared
 * filter state and then call emitterSearchEvent to search again. onCreate must read the intent
 * before building fragments, and create the calendar dialog before listeners are attached.
 */
package com.netease.nim.uikit.business.search.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ixtavan.ei.workbench.meeting.view.CalendarDialogFragment
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.dp2px
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import com.netease.nim.uikit.business.search.fragment.SearchInSessionEvent
import com.netease.nim.uikit.business.search.fragment.SearchInSessionFileFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionLinkFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionLoadEvent
import com.netease.nim.uikit.business.search.fragment.SearchInSessionMessageFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search_in_session.*

class SearchInSessionActivity : BaseMvvmActivity<SearchHistoryViewModel>(),
    SearchInSessionLoadEvent {

    companion object {
        private const val REQUEST_CODE = 1
        /**
         * Page size sent with each chat record request, as a string.
         */
        const val SEARCH_MESSAGE_COUNT = "10"
        /**
         * Page size for picture and video requests, larger than the message page size.
         */
        const val SEARCH_PIC_AND_VIDEO_COUNT = "18"

        /**会话id*/
        const val SESSION_ID = "session_id"

        /**会话类型*/
        const val SESSION_TYPE = "session_type"

        /**搜索类型*/
        const val SEARCH_TYPE = "search_type"

        /**会话内搜索，信息*/
        const val SEARCH_TYPE_MESSAGE = "0"

        /**会话内搜索，文件*/
        const val SEARCH_TYPE_FILE = "1"

        /**会话内搜索，图片和视频*/
        const val SEARCH_TYPE_PIC_AND_VIDEO = "2"

        /**会话内搜索，链接*/
        const val SEARCH_TYPE_LINK = "3"
        /**
         * Debounce window in milliseconds: typing pauses shorter than this do not start a search.
         */
        private const val SEARCH_TIMEOUT = 300L
        /**
         * Matched against the calendar's toString() to detect a date the user has not chosen.
         */
        private const val DEFAULT_TIME = "00000"

        /**
         * JvmOverloads gives Java callers a three-argument overload that opens the message page.
         * searchType must be one of the SEARCH_TYPE_* values, because initFragmentAndAdapter
         * parses it as the tab index.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            activity: Activity,
            sessionId: String,
            sessionTyp: SessionTypeEnum,
            searchType: String = SEARCH_TYPE_MESSAGE
        ) {
            val intent = Intent(activity, SearchInSessionActivity::class.java)
            intent.putExtra(SESSION_ID, sessionId)
            // The session type travels as its int value and is compared later against
            // SessionTypeEnum.Team.value.
            intent.putExtra(SESSION_TYPE, sessionTyp.value)
            intent.putExtra(SEARCH_TYPE, searchType)
            activity.startActivity(intent)
        }
    }

    private val TAG = "SearchInSessionActivity"
    private lateinit var sessionId: String
    // Int form of SessionTypeEnum; parseIntent stores 0 when the extra is missing.
    private var sessionType: Int = 0

    //查询时间范围的时间戳
    private var searchBeginTimeStamp: Long = 0L
    // Both stay 0 when no time range is chosen, and are sent as is in message and image requests.
    private var searchEndTimeStamp: Long = 0L
    private lateinit var searchType: String

    // The four page fragments, either restored from the fragment manager or newly created;
    // positions 0 to 3 match the SEARCH_TYPE_* strings.
    private lateinit var searchMessageFragment: SearchInSessionMessageFragment
    private lateinit var searchFileFragment: SearchInSessionFileFragment
    private lateinit var searchPicAndVideoFragment: SearchInSessionPicAndVideoFragment
    private lateinit var searchLinkFragment: SearchInSessionLinkFragment
    // The page currently shown. Every search path reads its type and saved request, and sends
    // results to it, so it must change whenever the tab changes.
    internal lateinit var searchInSessionEvent: SearchInSessionEvent
    private lateinit var titles: Array<String>
    // The sender filter. It is replaced wholesale by the picker result and reduced to
    // displayNumber lists for each request and duplicate check.
    private var currentSelectedMember: ArrayList<SessionMemberBean> = ArrayList()

    //时间选中范围
    private var searchBeginCalendar = com.haibin.calendarview.Calendar()
    // Chosen dates in the calendar library's type. They drive the time label and the range
    // preselected when the dialog is reopened.
    private var searchEndTimeCalendar = com.haibin.calendarview.Calendar()

    //日历筛选器
    private lateinit var calendarDialogFragment: CalendarDialogFragment

    override fun getViewModelFactory() = InjectorUtils.getSearchHistoryViewModelFactory()

    override fun getLayout(): Int {
        return R.layout.activity_search_in_session
    }

    // Order matters: sessionId and searchType must be parsed before fragments are built, and the
    // calendar dialog is created in intView before initListener registers its listener.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        intView()
        initListener()
        initSearch()
    }

    // Hides the keyboard before finishing so it does not stay up over the previous screen.
    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(this).apply {
            setOnClickListener {
                showKeyboard(false)
                finish()
            }
        }
    }

    override fun getMiddleView(context: Context): View? {
        return TextView(context).apply {
            text = getString(R.string.message_search_chatting_content)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_17))
            setTextColor(ContextCompat.getColor(this@SearchInSessionActivity, R.color.black))
        }
    }

    // Only accepts an OK result for REQUEST_CODE. The member list is read back with an unchecked
    // cast, the avatar strip is redrawn from it, and the current page is searched again.
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            currentSelectedMember =
                data.getSerializableExtra("RESULT_SELECTED_MEMBERS") as ArrayList<SessionMemberBean>
            SearchInSessionAvatarContainerPrompt(this, currentSelectedMember).setSelectedMemberView()
            emitterSearchEvent()
        }
    }

    // Missing extras become "" and 0; an empty searchType makes the tab index parse in
    // initFragmentAndAdapter throw.
    fun parseIntent() {
        sessionId = intent.getStringExtra(SESSION_ID) ?: ""
        sessionType = intent.getIntExtra(SESSION_TYPE, 0)
        searchType = intent.getStringExtra(SEARCH_TYPE) ?: ""
    }

    // Drops the saved request on all four pages, so the next search is not skipped as a duplicate
    // by isSameMessageRequest or isSameImageRequest.
    private fun clearRequestParam() {
        searchMessageFragment.clearRequestParam()
        searchFileFragment.clearRequestParam()
        searchPicAndVideoFragment.clearRequestParam()
        searchLinkFragment.clearRequestParam()
    }

    private fun intView() {
        initFragmentAndAdapter()
        calendarDialogFragment = CalendarDialogFragment()
    }

    // Title order must match the fragment order and the SEARCH_TYPE_* values, because the mediator
    // looks up titles by position.
    private fun initTitles() {
        titles = arrayOf(
            getString(R.string.message_message),
            getString(R.string.message_file),
            getString(R.string.message_pic_and_video),
            getString(R.string.message_links)
        )
    }

    // Builds the four pages, wires pager and tabs, selects the starting page and schedules the
    // first search.
    private fun initFragmentAndAdapter() {
        initTitles()

        val mFragmentList: MutableList<BaseFragment> = ArrayList()

        mFragmentList.run {
            // FragmentStateAdapter tags its fragments "f" plus the item id, and the id is the
            // position by default. After recreation the restored fragments are reused, so these
            // fields point at the instances actually on screen.
            searchMessageFragment =
                supportFragmentManager.findFragmentByTag("f0") as? SearchInSessionMessageFragment
                    ?: SearchInSessionMessageFragment.newInstance(sessionId, sessionType)
            searchFileFragment =
                supportFragmentManager.findFragmentByTag("f1") as? SearchInSessionFileFragment
                    ?: SearchInSessionFileFragment.newInstance(sessionId, sessionType)
            searchPicAndVideoFragment =
                supportFragmentManager.findFragmentByTag("f2") as? SearchInSessionPicAndVideoFragment
                    ?: SearchInSessionPicAndVideoFragment.newInstance(sessionId, sessionType)
            searchLinkFragment =
                supportFragmentManager.findFragmentByTag("f3") as? SearchInSessionLinkFragment
                    ?: SearchInSessionLinkFragment.newInstance(sessionId, sessionType)

            // Add order fixes each page's position: message 0, file 1, pictures and videos 2, link
            // 3.
            add(searchMessageFragment)
            add(searchFileFragment)
            add(searchPicAndVideoFragment)
            add(searchLinkFragment)
        }

        val mAdapter =
            SearchHistoryTabFragmentAdapter(
                this,
                mFragmentList
            )
        viewPager.adapter = mAdapter

        // Tab labels are taken from titles by position, with autoRefresh on.
        TabLayoutMediator(tabLayout, viewPager, true,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = titles[position]
            }).attach()

        // Only the message page takes focus and opens the keyboard on entry; a type outside "0" to
        // "3" leaves searchInSessionEvent unset.
        when (searchType) {
            SEARCH_TYPE_MESSAGE -> {
                searchEditText.requestFocus()
                showKeyboardDelayed(searchEditText)
                searchInSessionEvent = searchMessageFragment
            }
            SEARCH_TYPE_FILE -> {
                searchInSessionEvent = searchFileFragment
            }
            SEARCH_TYPE_PIC_AND_VIDEO -> {
                searchInSessionEvent = searchPicAndVideoFragment
            }
            SEARCH_TYPE_LINK -> {
                searchInSessionEvent = searchLinkFragment
            }
        }
        // searchType doubles as the tab index, so it must be one of "0" to "3". Only those values
        // assign searchInSessionEvent in the when above, and parseInt throws on the empty string
        // that parseIntent stores when the extra is missing.
        // The pager opens on that page at once (no slide from the first page), and the first
        // search waits for the pager's first layout, which creates the page that shows its results.
        viewPager.setCurrentItem(Integer.parseInt(searchType), false)
        // initListener has not run yet, so this selection does not fire onTabSelectedListener; the
        // first search comes from the posted call below instead.
        tabLayout.selectTab(tabLayout.getTabAt(Integer.parseInt(searchType)))
        setTabWidth(tabLayout)
        setSearchEnableAndHint()
        // The posted call runs after onCreate has finished, so the subscription made in initSearch
        // already exists when the first value is pushed.
        viewPager.post { emitterSearchEvent() }
    }

    // Spreads the four tabs across the screen by giving each tab view equal left and right
    // padding. The space left after eleven 15sp character widths is split into eight parts, two
    // per tab. For example, a 1080 px screen with 40 px characters gives (1080 - 440) / 8 = 80 px
    // on each side.
    private fun setTabWidth(
        layout: TabLayout
    ) {
        val textPaint = TextPaint()
        textPaint.textSize = resources.getDimension(R.dimen.sp_15)
        val tabItemMargin = ((ScreenUtil.screenWidth - textPaint.measureText("一") * 11) / 8).toInt()

        layout.apply {
            // The TabLayout's first child is the strip that holds one view per tab.
            val mTabs: LinearLayout = getChildAt(0) as LinearLayout
            for (i in 0 until mTabs.childCount) {
                val mTabView: View = mTabs.getChildAt(i)
                mTabView.setPadding(tabItemMargin, 11f.dp2px(), tabItemMargin, 11f.dp2px())
            }
            invalidate()
        }
    }

    // Starts a fresh search for the current page. The picture page goes straight to a refresh
    // image request, using 0 and "" to mark a first page. The other pages push the current text
    // into the text stream, so it passes the same debounce, filter and duplicate check as typing
    // does.
    fun emitterSearchEvent() {
        if (searchInSessionEvent is SearchInSessionPicAndVideoFragment) {
            requestImage(0L, "")
        } else {
            searchEditText.afterTextChangeEvents.onNext(searchEditText.text.toString())
        }
    }

    // The "all senders" label and the selected avatar strip both open the member picker.
    private fun initListener() {
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)
        ll_filter.setOnClickListener(onFilterClickListener)
        tv_all_sender.setOnClickListener(onFilterSenderClickListener)
        ll_selected_member_container.setOnClickListener(onFilterSenderClickListener)
        tv_selectSearchTime.setOnClickListener(onFilterTimeClickListener)
        calendarDialogFragment.setOnSelectedListener(onCalendarSelectedListener)
    }

    // Sets up the single long-lived search pipeline for text-based pages; it stays alive until
    // mDisposable is disposed.
    private fun initSearch() {
        //初始化文字监听器
        searchEditText.init()

        // debounce emits on a background scheduler, so the stream returns to the main thread
        // before dataFilter and showProgress touch views.
        searchEditText.afterTextChangeEvents
            .debounce(SEARCH_TIMEOUT, TimeUnit.MILLISECONDS)      //小于该时间间隔不触发
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.trim() }
            .filter { dataFilter(it) }
            .doOnNext { showProgress(true) }
            .observeOn(Schedulers.io())
            .flatMap {
                // A failed request is replaced by a source that reports the failure to the page
                // and emits nothing. The error then never reaches the outer subscriber, and later
                // typing keeps searching.
                requestSearchChattingRecord(
                    it,
                    0L,
                    ""
                ).subscribeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(ObservableSource<GetSessionChattingRecord> {
                        showProgress(false)
                        searchInSessionEvent.onSearchFailed()
                    })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showProgress(false)
                // A zero count means no match, which is shown as the page's empty state rather
                // than an empty list.
                if (it.count == 0) {
                    searchInSessionEvent.onSearchEmptyResult()
                } else {
                    searchInSessionEvent.onSearchSuccess(it)
                }
            }, {
                // Reached only for errors outside the per-request replacement above; an error here
                // ends this subscription.
                showProgress(false)
                searchInSessionEvent.onSearchFailed()
                Blog.e(TAG, "initSearch${it.message}")
                it.printStackTrace()
            }).addTo(mDisposable)

        //监听清除按钮
        iconDelImageView.setOnClickListener {
            iconDelImageView.visibility = View.GONE
            clearRequestParam()
            searchEditText.setText("")
        }
    }

    // Decides whether a text value should turn into a request, and also shows or hides the clear
    // icon. The message page with empty text and no senders is cleared and finished without a
    // request. The picture page never searches by text. Other cases search only if something
    // differs from the saved request: typing "abc " after "abc" trims to the same word and is
    // dropped. Empty text on the file or link page still searches.
    private fun dataFilter(searchContent: CharSequence): Boolean {
        if (searchContent.toString().isEmpty()) {
            iconDelImageView.visibility = View.GONE
        } else {
            iconDelImageView.visibility = View.VISIBLE
        }
        if (searchInSessionEvent.getSearchType() == SEARCH_TYPE_MESSAGE &&
            searchContent.toString()
                .isEmpty() && currentSelectedMember.isEmpty()
        ) {
            searchMessageFragment.clearRequestParam()
            searchInSessionEvent.onSearchFinish()
            return false
        } else if (searchInSessionEvent.getSearchType() == SEARCH_TYPE_PIC_AND_VIDEO) {
            return false
        } else if (!isSameMessageRequest(searchContent.toString())) {
            return true
        }
        return false
    }

    // Maps a page type to the request's type code by adding one: "0" becomes "1" and "3" becomes
    // "4". A non-numeric value throws.
    private fun getRequestSearchType(type: String): String {
        return (type.toInt() + 1).toString()
    }

    // While a refresh is running, the pager is hidden and both swiping and tab clicks are off, so
    // the page, and with it searchInSessionEvent, cannot change before results arrive.
    internal fun showProgress(isShow: Boolean) {
        if (isShow) {
            ll_searchProcess.visibility = View.VISIBLE
            viewPager.visibility = View.INVISIBLE
            viewPager.isUserInputEnabled = false
            tabLayout.isClickable = false
            setTabLayoutClickEvent(false)
        } else {
            ll_searchProcess.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            viewPager.isUserInputEnabled = true
            tabLayout.isClickable = true
            setTabLayoutClickEvent(true)
        }
    }

    // The picture and video page cannot be searched by text, so the box is disabled and greyed
    // with its own hint; the other pages restore normal input.
    private fun setSearchEnableAndHint() {
        if (searchInSessionEvent.getSearchType() == SEARCH_TYPE_PIC_AND_VIDEO) {
            searchEditText.isEnabled = false
            searchEditText.setTextColor(ContextCompat.getColor(this, R.color.color_CBCCD3))
            searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.color_CBCCD3))
            searchEditText.hint = getString(R.string.message_pic_and_video_not_support_search)
            searchRelativeLayout.setBackgroundResource(R.drawable.contact_shape_background_search_no_support)
        } else {
            searchEditText.isEnabled = true
            searchEditText.setTextColor(ContextCompat.getColor(this, R.color.color_202237))
            searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.color_6D6E7B))
            searchEditText.hint = getString(R.string.message_search)
            searchRelativeLayout.setBackgroundResource(R.drawable.contact_shape_background_search)
        }
    }

    // The label shows month/day-month/day at 14sp when both dates are in the current year.
    // Otherwise it shows full year/month/day dates at 10sp so the longer text fits. Without both
    // dates it shows the unlimited text.
    @SuppressLint("SetTextI18n")
    private fun setSelectSearchTimeText() {
        if (searchBeginCalendar.toString() != DEFAULT_TIME && searchEndTimeCalendar.toString() != DEFAULT_TIME) {
            val yearScheme = Calendar.getInstance()[Calendar.YEAR]
            if (yearScheme == searchBeginCalendar.year && yearScheme == searchEndTimeCalendar.year) {
                tv_selectSearchTime.text = "${searchBeginCalendar.month}/${searchBeginCalendar.day}" +
                        "-${searchEndTimeCalendar.month}/${searchEndTimeCalendar.day}"
                tv_selectSearchTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            } else {
                tv_selectSearchTime.text = "${searchBeginCalendar.year}/${searchBeginCalendar.month}" +
                        "/" +
                        "${searchBeginCalendar.day}-" +
                        "${searchEndTimeCalendar.year}/${searchEndTimeCalendar.month}/${searchEndTimeCalendar.day}"
                tv_selectSearchTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            }
            tv_selectSearchTime.setBackgroundResource(R.drawable.message_shape_filter_select_border)
        } else {
            tv_selectSearchTime.text = getString(R.string.message_unlimited)
            tv_selectSearchTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv_selectSearchTime.setBackgroundResource(R.drawable.message_shape_filter_normal_border)
        }
    }

    // Timestamp for the last second of the given day (23:59:59 local time). The field sets replace
    // the values from the earlier set call, and month is shifted down by one for
    // java.util.Calendar's zero-based months.
    private fun getTwentyFourTimeStamp(date: com.haibin.calendarview.Calendar): Long {
        val calendar = Calendar.getInstance()
        calendar.set(date.year, date.month, date.day, 23, 59, 59)
        calendar[Calendar.YEAR] = date.year
        calendar[Calendar.MONTH] = date.month - 1
        calendar[Calendar.DAY_OF_MONTH] = date.day
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        return calendar.timeInMillis
    }

    // Timestamp for the first second of the given day, 00:00:00 local time, with the same month
    // shift.
    private fun getZeroTimeStamp(date: com.haibin.calendarview.Calendar): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = date.year
        calendar[Calendar.MONTH] = date.month - 1
        calendar[Calendar.DAY_OF_MONTH] = date.day
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.timeInMillis
    }

    // A null saved request counts as different. Otherwise the time range must match, and the
    // sender lists must contain each other, so order and repeats do not matter. Query text is not
    // compared, since the picture search has none.
    private fun isSameImageRequest(mRequest: GetSessionImageRequest?): Boolean {
        if (mRequest == null) {
            return false
        }

        val displayMembers = ArrayList<String>()
        currentSelectedMember.forEach {
            displayMembers.add(it.displayNumber)
        }

        return mRequest.startTime == searchBeginTimeStamp && mRequest.endTime == searchEndTimeStamp &&
                displayMembers.containsAll(mRequest.displayNumbers) && mRequest.displayNumbers.containsAll(
            displayMembers
        )
    }

    // Same test as isSameImageRequest, plus an exact match on the query word; a page with no saved
    // request always counts as different.
    private fun isSameMessageRequest(mText: String): Boolean {
        val displayMembers = ArrayList<String>()
        currentSelectedMember.forEach {
            displayMembers.add(it.displayNumber)
        }
        val mRequest = searchInSessionEvent.getRequestMessageParam()
        return if (mRequest != null) {
            mRequest.queryWord == mText && mRequest.startTime == searchBeginTimeStamp &&
                    mRequest.endTime == searchEndTimeStamp
                    && mRequest.displayNumbers.containsAll(displayMembers) &&
                    displayMembers.containsAll(mRequest.displayNumbers)
        } else {
            false
        }
    }

    // Called by a page for its next chunk; msgId and lastMessageID act as the cursor from the last
    // loaded item.
    override fun onLoadMoreChattingRecord(msgId: Long, lastMessageID: String) {
        requestLoadMoreChattingRecord(msgId, lastMessageID)
    }

    // Uses the current box text, and because it goes through requestSearchChattingRecord it also
    // replaces the page's saved request with this cursor request.
    private fun requestLoadMoreChattingRecord(msgId: Long, queryId: String) {
        val disposable =
            requestSearchChattingRecord(
                searchEditText.text.toString(),
                msgId,
                queryId
            ).ioToMain()
                .subscribe({
                    searchInSessionEvent.onSearchLoadMoreSuccess(it)
                }, {
                    searchInSessionEvent.onSearchLoadMoreFailed()
                    it.printStackTrace()
                    Blog.e(TAG, "requestLoadMoreChattingRecord${it.message}")
                })
        disposable.addTo(mDisposable)
    }

    // Builds the request from text, cursor, current page type, time range and senders. It saves
    // the request on the page, where isSameMessageRequest reads it later, and returns the view
    // model's observable without subscribing.
    internal fun requestSearchChattingRecord(
        s: CharSequence,
        msgId: Long,
        queryId: String
    ): Observable<GetSessionChattingRecord> {
        val displayMembers = ArrayList<String>()
        currentSelectedMember.forEach {
            displayMembers.add(it.displayNumber)
        }
        val request = GetSessionChattingRecordRequest(
            s.toString(), getRequestSearchType(searchInSessionEvent.getSearchType()),
            sessionId, msgId, queryId,
            SEARCH_MESSAGE_COUNT,
            searchBeginTimeStamp, searchEndTimeStamp,
            displayMembers
        )
        searchInSessionEvent.saveRequestMessageParam(request)
        return mViewModel.getSessionChattingRecordList(request)
    }

    // A call with msgId 0 and queryId "" is a refresh: it is skipped if nothing changed and shows
    // the progress view. Any other call loads more. Success and failure go to the refresh or
    // load-more callbacks to match.
    private fun requestImage(msgId: Long, queryId: String) {
        val displayMembers = ArrayList<String>()
        currentSelectedMember.forEach {
            displayMembers.add(it.displayNumber)
        }
        val mRequest = GetSessionImageRequest(
            sessionId, SEARCH_PIC_AND_VIDEO_COUNT,
            msgId, queryId,
            searchBeginTimeStamp, searchEndTimeStamp,
            displayMembers
        )
        // Duplicate checks apply only to refreshes; load-more calls always go out.
        val isRefresh = msgId == 0L && queryId == ""
        if (isRefresh) {
            if (isSameImageRequest(searchInSessionEvent.getRequestImageParam())) {
                return
            }
        }
        // Saved before the request completes, so the next refresh with the same filters is skipped
        // even if this one fails.
        searchInSessionEvent.saveRequestImageParam(mRequest)
        val disposable = mViewModel.getSessionChattingImageList(mRequest)
            .ioToMain().doOnSubscribe {
                if (isRefresh) {
                    showProgress(true)
                }
            }.subscribe({
                showProgress(false)
                if (isRefresh) {
                    if (it.sessionImageResultDtos.size == 0) {
                        searchInSessionEvent.onSearchEmptyResult()
                    } else {
                        searchInSessionEvent.onSearchImageSuccess(it)
                    }
                } else {
                    searchInSessionEvent.onSearchLoadMoreImageSuccess(it)
                }
            }, {
                showProgress(false)
                if (isRefresh) {
                    searchInSessionEvent.onSearchFailed()
                } else {
                    searchInSessionEvent.onSearchLoadMoreFailed()
                }
                Blog.e(TAG, "requestImage${it.message}")
                it.printStackTrace()
            })
        disposable.addTo(mDisposable)
    }

    override fun onLoadMoreImage(msgId: Long, lastMessageID: String) {
        requestImage(msgId, lastMessageID)
    }

    // Restores the empty-filter state: no senders, both dates unset, 0 timestamps and the
    // unlimited label.
    private fun resetFilter() {
        currentSelectedMember.clear()
        searchBeginCalendar = com.haibin.calendarview.Calendar()
        searchEndTimeCalendar = com.haibin.calendarview.Calendar()
        searchBeginTimeStamp = 0L
        searchEndTimeStamp = 0L
        tv_selectSearchTime.text = getString(R.string.message_unlimited)
        tv_selectSearchTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv_selectSearchTime.setBackgroundResource(R.drawable.message_shape_filter_normal_border)
    }

    // True for a team session where the user is neither owner nor manager and member visibility is
    // off; such sessions cannot filter by sender.
    private fun isTeamAndSecret(): Boolean {
        return sessionType == SessionTypeEnum.Team.value && !TeamSecretConfigHelper.isOwnerOrManager() &&
                !TeamSecretConfigHelper.isTeamMemberVisible()
    }

    // Each tab view handles its own clicks, so turning off the TabLayout alone does not block tab
    // changes; every tab view in the strip is switched too.
    private fun setTabLayoutClickEvent(setClick: Boolean) {
        val mTabStrip = tabLayout.getChildAt(0) as LinearLayout
        val res = mTabStrip.childCount
        for (i in 0 until res) {
            mTabStrip.getChildAt(i).isClickable = setClick
        }
    }

    // Points searchInSessionEvent at the newly selected page, adjusts the input box and keyboard,
    // then searches at once with the current filters.
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            when (tab.position.toString()) {
                SEARCH_TYPE_MESSAGE -> {
                    searchInSessionEvent = searchMessageFragment
                    setSearchEnableAndHint()
                    searchEditText.requestFocus()
                    showKeyboardDelayed(searchEditText)
                }
                SEARCH_TYPE_FILE -> {
                    searchInSessionEvent = searchFileFragment
                    setSearchEnableAndHint()
                    showKeyboard(false)
                }
                SEARCH_TYPE_PIC_AND_VIDEO -> {
                    searchInSessionEvent = searchPicAndVideoFragment
                    setSearchEnableAndHint()
                    showKeyboard(false)
                }
                SEARCH_TYPE_LINK -> {
                    searchInSessionEvent = searchLinkFragment
                    setSearchEnableAndHint()
                    showKeyboard(false)
                }
            }
            emitterSearchEvent()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    // ll_filter.tag records whether the filter row is open: null or false means closed. Opening
    // shows the row and hides the sender filter where it is not supported. Closing hides the row,
    // resets all filters and searches again without them.
    private val onFilterClickListener: View.OnClickListener =
        View.OnClickListener {
            if (ll_filter.tag == null || ll_filter.tag == false) {
                tv_filter_toggle.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_FF6C00
                    )
                )
                iv_filter.setImageResource(R.drawable.common_icon_filter_select)
                group_view_filter.visibility = View.VISIBLE
                if (MessageHelper.isAllMembersTeam(
                        sessionId
                    ) || NimUIKit.getAccount() == sessionId || isTeamAndSecret()
                ) {
                    //全员群、与自己的会话或私密群不支持按发送者筛选
                    tv_all_sender.visibility = View.INVISIBLE
                    ll_selected_member_container.visibility = View.INVISIBLE
                    sender.visibility = View.INVISIBLE
                    //需要重新setLayoutParams设置外部属性
                    val time = time.layoutParams as ConstraintLayout.LayoutParams
                    // With the sender view invisible, the time view is anchored to the sender's
                    // start instead of its end, taking its place; -1 clears the old end
                    // constraint.
                    time.startToStart = sender.id
                    time.startToEnd = -1
                    // Assigning the params back is what makes the changed constraints apply.
                    this@SearchInSessionActivity.time.layoutParams = time
                    //重新设置时间的排版规则
                } else {
                    tv_all_sender.visibility = View.VISIBLE
                }
                ll_filter.tag = true
            } else {
                tv_filter_toggle.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_9899A8
                    )
                )
                iv_filter.setImageResource(R.drawable.common_icon_filter_normal)
                group_view_filter.visibility = View.GONE
                tv_all_sender.visibility = View.GONE
                ll_selected_member_container.visibility = View.GONE
                ll_filter.tag = false
                resetFilter()
                emitterSearchEvent()
            }
        }

    private val onFilterSenderClickListener: View.OnClickListener =
        View.OnClickListener {
            // The current selection is passed in so the picker opens with it; the result comes
            // back in onActivityResult under REQUEST_CODE.
            FilterSessionMemberActivity.startActivityForResult(
                this, sessionId,
                sessionType,
                currentSelectedMember,
                REQUEST_CODE
            )
        }

    private val onCalendarSelectedListener =
        object : CalendarDialogFragment.OnSelectedListener {
            @SuppressLint("SetTextI18n")
            override fun onSelected(
                beginTime: com.haibin.calendarview.Calendar,
                endTime: com.haibin.calendarview.Calendar
            ) {
                // Both dates unset clears the range. A begin date alone selects that single day,
                // from its first second to its last. Two dates select a whole-day range. The label
                // is then refreshed and the search rerun.
                if (beginTime.toString() == DEFAULT_TIME && endTime.toString() == DEFAULT_TIME) {
                    //重置为0时间戳
                    searchBeginCalendar = com.haibin.calendarview.Calendar()
                    searchEndTimeCalendar = com.haibin.calendarview.Calendar()
                    searchBeginTimeStamp = 0L
                    searchEndTimeStamp = 0L
                } else {
                    searchBeginCalendar = beginTime
                    searchEndTimeCalendar = endTime
                    searchBeginTimeStamp = getZeroTimeStamp(beginTime)
                    searchEndTimeStamp = if (endTime.toString() == DEFAULT_TIME) {
                        // The end calendar is set to the begin date so the label and the reopened
                        // dialog show a one-day range.
                        searchEndTimeCalendar = beginTime
                        getTwentyFourTimeStamp(beginTime)
                    } else {
                        getTwentyFourTimeStamp(endTime)
                    }
                }
                setSelectSearchTimeText()
                emitterSearchEvent()
            }

            override fun onReset() {

            }
        }

    private val onFilterTimeClickListener: View.OnClickListener =
        View.OnClickListener {
            // Prevents showing the same dialog instance a second time while it is already on
            // screen.
            if (calendarDialogFragment.isVisible) return@OnClickListener
            calendarDialogFragment.setSelectCalendarRange(
                searchBeginCalendar,
                searchEndTimeCalendar
            )
            calendarDialogFragment.show(
                supportFragmentManager,
                "calendar"
            )
        }

    // Hands the pager the prebuilt fragments by position. Item ids stay the default positions,
    // which keeps the "f0" to "f3" tags used for reuse in initFragmentAndAdapter.
    class SearchHistoryTabFragmentAdapter : FragmentStateAdapter {
        var list: List<BaseFragment>

        constructor(
            activity: FragmentActivity,
            list: List<BaseFragment>
        ) : super(activity) {
            this.list = list
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun createFragment(position: Int): Fragment {
            return list[position]
        }
    }
}
