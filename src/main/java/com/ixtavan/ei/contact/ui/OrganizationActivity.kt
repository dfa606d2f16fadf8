/*
 * Shows one level of an organization tree and lets the user search for people. The level is the
 * departments and employees under a Department passed in the launching intent, or the top level
 * when none is passed. onCreate binds the views, wires both lists and the search pipeline, then
 * loads the level. Typed text is debounced and sent to the view model, which answers through the
 * SearchResultListener callbacks. Those callbacks switch between the level's list, the search list
 * and the no-result panel. The close button posts an OrganizationActivityFinishEvent, which
 * organizationActivityFinishEvent answers by finishing.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.event.OrganizationActivityFinishEvent
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.common.utils.WaterMarkUtil
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.DepartmentAndEmployeeResponse
import com.ixtavan.ei.contact.ui.adapter.ContactOrganizationTypeAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.OrganizationSearchViewModel
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit

class OrganizationActivity : BaseMvvmActivity<OrganizationSearchViewModel>(), SearchResultListener<ModelType> {

	/**
	 * Holds the last list given to adapterOrigin, with departments first and then employees, as
	 * built by mergeList.
	 */
	private var globalDepartmentList: List<ModelType> = mutableListOf()
	private lateinit var midTextView: TextView
	private lateinit var rightCloseView: TextView
	private lateinit var noSearchImageView: ImageView
	private lateinit var noSearchHintTextView: TextView
	private lateinit var searchEditText: AutoCompleteEditText
	private lateinit var iconDelImageView: ImageView
	private lateinit var searchProcessLinearLayout: LinearLayout
	/**
	 * Number passed to the most recent getAllDepartmentEmployee call.
	 */
	private var updateNumber = ""
    /**
     * False when the intent carried a Department. After each successful load it decides whether
     * the close button is shown.
     */
    private var firstMenuFlag = true

	/**
	 * Feeds recyclerOriginView with the level's listing. It is built with true as its first flag,
	 * while adapterSearch is built with false.
	 */
	private lateinit var adapterOrigin: ContactOrganizationTypeAdapter

	/**
	 * Feeds mainSearchRecyclerView with search results, replaced on each haveResult.
	 */
	private lateinit var adapterSearch: ContactOrganizationTypeAdapter

	private lateinit var mainSearchRecyclerView: RecyclerView

	private lateinit var noSearchResultLinearLayout: LinearLayout

	override fun getLayout(): Int {
		return R.layout.contact_activity_organization
	}

	override fun getLeftView(context: Context): View? {
		return TitleBarHelper.createBackView(context)
	}

	override fun getMiddleView(context: Context): View {
		// Kept in a field because initData later writes the department name or the default title
		// into it.
		midTextView = TextView(context).apply {
			text = ""
			TextViewCompat.setTextAppearance(this, com.ixtavan.ei.library.R.style.TitleText)
		}
		return midTextView
	}

	override fun getRightView(context: Context): View? {
		rightCloseView = TextView(context).apply {
			text = context.getString(R.string.contact_close)
			TextViewCompat.setTextAppearance(this, R.style.contact_TitleCloseText)
			// Closes every opened organization level
			setOnClickListener { EventBus.getDefault().post(OrganizationActivityFinishEvent()) }
		}
		// Starts hidden and becomes visible only after a nested level has loaded.
		rightCloseView.visibility = View.GONE
		return rightCloseView
	}

	override fun getViewModelFactory(): ViewModelProvider.Factory {
		return InjectorUtils.getOrganizationSearchViewModelFactory()
	}

	/**
	 * Hides the level's list and the no-result panel, then shows the result list with the new
	 * data.
	 */
	override fun haveResult(searchData: List<ModelType>, keyWord: CharSequence?) {
		findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.GONE
		mainSearchRecyclerView.visibility = View.VISIBLE
		noSearchResultLinearLayout.visibility = View.GONE
		adapterSearch.setData(searchData)
	}

	/**
	 * Hides both lists and shows the hint built from the keyword, so the user sees which term
	 * matched nothing.
	 */
	override fun noResult(keyWord: CharSequence) {
		findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.GONE
		mainSearchRecyclerView.visibility = View.GONE
		noSearchResultLinearLayout.visibility = View.VISIBLE
		noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(keyWord)
		noSearchImageView.visibility = View.VISIBLE
		noSearchHintTextView.visibility = View.VISIBLE
	}

	/**
	 * The order matters. handleKotlinQuestion fills the lateinit view fields that the later steps
	 * use, and initView creates adapterOrigin before initData's load can call mergeList.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		handleKotlinQuestion()
		initView()
		initData()
		initListener()
	}

	/**
	 * With an empty keyword, the level's list is shown again in place of any search output.
	 */
	override fun searchKeyIsNull() {
		findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.VISIBLE
		mainSearchRecyclerView.visibility = View.GONE
		noSearchResultLinearLayout.visibility = View.GONE
	}

	@Subscribe
	fun organizationActivityFinishEvent(organizationActivityFinishEvent: OrganizationActivityFinishEvent) {
		this@OrganizationActivity.finish()
	}

	/**
	 * Turns off pull-to-refresh but keeps load-more enabled on the refresh layout. It also binds
	 * the lateinit views, so it must run before any other setup step.
	 */
	private fun handleKotlinQuestion() {
		val organizationSRL = findViewById<SmartRefreshLayout>(R.id.organizationSRL)
		organizationSRL.setEnableRefresh(false)
		organizationSRL.setEnableLoadMore(true)
		organizationSRL.setDragRate(0.8f)
		organizationSRL.setReboundDuration(700)
		organizationSRL.setDisableContentWhenLoading(false)
		organizationSRL.setDisableContentWhenRefresh(false)
		mainSearchRecyclerView = findViewById<RecyclerView>(R.id.mainSearchRecyclerView)
		noSearchResultLinearLayout = findViewById<LinearLayout>(R.id.noSearchResultLinearLayout)
		noSearchImageView = findViewById<ImageView>(R.id.noSearchImageView)
		noSearchHintTextView = findViewById<TextView>(R.id.noSearchHintTextView)
		searchEditText = findViewById<AutoCompleteEditText>(R.id.searchEditText)
		iconDelImageView = findViewById<ImageView>(R.id.iconDelImageView)
		searchProcessLinearLayout = findViewById<LinearLayout>(R.id.searchProcessLinearLayout)
	}

	private fun initData() {
		// Reads the bundle that getIntent stored under "key", then the Department stored in it
		// under "data". A missing bundle yields null and opens the top level.
		val bundle = intent.getBundleExtra("key")
		val department = bundle?.getParcelable("data") as Department?
		if (department != null) {
            firstMenuFlag = false
			getAllDepartmentEmployee(department.number)
			midTextView.text = department.name
		} else {
            firstMenuFlag = true
			getAllDepartmentEmployee("")
			midTextView.setText(R.string.contact_department)
		}
	}

	private fun initListener() {
		// Both touch listeners return false, so hiding the keyboard does not consume the touch and
		// the lists still scroll.
		mainSearchRecyclerView.setOnTouchListener { v, event ->
			KeyBoardUtil.hideKeyBoard(this@OrganizationActivity, searchEditText)
			false
		}

		findViewById<RecyclerView>(R.id.recyclerOriginView).setOnTouchListener { v, event ->
			KeyBoardUtil.hideKeyBoard(this@OrganizationActivity, searchEditText)
			false
		}

		findViewById<LinearLayout>(R.id.rootLinearLayout).setOnClickListener {
			KeyBoardUtil.closeKeyBord(searchEditText, this@OrganizationActivity)
		}

		searchEditText.init()
	}

	@SuppressLint("CheckResult")
	private fun initView() {
		// Two adapters share this activity as their listener but differ in their first constructor
		// flag.
		adapterOrigin = ContactOrganizationTypeAdapter(false, false, this)
		adapterSearch = ContactOrganizationTypeAdapter(true, false, this)

		with(mainSearchRecyclerView) {
			layoutManager = LinearLayoutManager(this@OrganizationActivity)
			adapter = adapterSearch
		}

		with(findViewById(R.id.recyclerOriginView) as RecyclerView?) {
			this?.layoutManager = LinearLayoutManager(this@OrganizationActivity)
		}

		with(findViewById(R.id.recyclerOriginView) as RecyclerView?) {
			this?.adapter = adapterOrigin
		}

		WaterMarkUtil.setWaterMarkBg(findViewById<RecyclerView>(R.id.recyclerOriginView))

		searchEditText.setHint(getString(R.string.contact_search_edittext_hint))
		// Enter is consumed only on key-up, where it closes the keyboard. Key-down and other keys
		// return false and fall through to the default handling.
		searchEditText.setOnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.action == KeyEvent.ACTION_UP) {
					KeyBoardUtil.closeKeyBord(searchEditText, this@OrganizationActivity)
					return@setOnKeyListener true
				}
			}
			return@setOnKeyListener false
		}

		// Text changes wait 500 ms of quiet, then startSearch shows the progress panel on the main
		// thread. The query runs on io. Typing "ab" then "abc" within 500 ms searches only "abc",
		// and switchMap drops an older search still in flight when newer text arrives.
		// endEmptyOnError calls endSearch when the search fails.
		searchEditText.afterTextChangeEvents
				.debounce(500, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.map {
					startSearch()
					it
				}
				.observeOn(Schedulers.io())
				.switchMap { keywords ->
					mViewModel.doPersonSearch(keywords.toString())
							.endEmptyOnError { endSearch() }
				}
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						{
							// endSearch runs before onSearchPersonComplete, so the listener
							// callbacks it triggers set the final visibility of the lists.
							endSearch()
							this@OrganizationActivity.mViewModel.onSearchPersonComplete(it, this@OrganizationActivity)
						},
						{
							// A stream error is printed and the progress panel is hidden.
							it.printStackTrace()
							endSearch()
						}
				)
				.addTo(mDisposable)

		// A separate subscription without debounce, so the clear icon follows every keystroke at
		// once.
		searchEditText.afterTextChangeEvents.subscribe(Consumer {
			if (it.isNullOrEmpty()) {
				iconDelImageView.visibility = View.GONE
			} else {
				iconDelImageView.visibility = View.VISIBLE
			}
		})

		// Clears the text and shows the level's list right away, without waiting for the debounced
		// search.
		iconDelImageView.setOnClickListener {
			iconDelImageView.visibility = View.GONE
			searchEditText.setText("")
			findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.VISIBLE
			mainSearchRecyclerView.visibility = View.GONE
		}

	}

	/**
	 * Two departments and three employees give five rows, with the departments at positions 0 and
	 * 1 and the employees after them.
	 */
	private fun mergeList(depar: List<ModelType>, employee: List<ModelType>) {
		val sourceList = mutableListOf<ModelType>()
		sourceList.addAll(depar)
		sourceList.addAll(employee)
		adapterOrigin.setData(sourceList)
		adapterOrigin.notifyDataSetChanged()
		globalDepartmentList = sourceList
	}

	/**
	 * Stores the number, then fetches the level on a background thread. The result is delivered on
	 * the main thread, where it is merged into the list and the close button is shown or hidden.
	 */
	private fun getAllDepartmentEmployee(updateNumber: String) {
		this.updateNumber = updateNumber
		mViewModel.getControlledDepartmentEmployee(updateNumber)
			.ioToMain()
			.subscribe(Consumer { t: DepartmentAndEmployeeResponse ->
				mergeList(t.departments, t.employees)
                // A nested level shows the close button, and the top level does not.
                if (!firstMenuFlag) {
                    rightCloseView.visibility = View.VISIBLE
                } else {
                    // 一级菜单没有右边的关闭按钮
                    rightCloseView.visibility = View.GONE
                }
			}, Consumer<Throwable> {
				// Load failures are not handled
			})
			.addTo(mDisposable)
	}

	/**
	 * Hides both lists while a query runs, so old rows are not shown beside the progress panel.
	 */
	private fun startSearch() {
		searchProcessLinearLayout.visibility = View.VISIBLE
		findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.GONE
		mainSearchRecyclerView.visibility = View.GONE
	}

	/**
	 * Only the level's list is restored here. The result list and the no-result panel are left for
	 * the search callbacks to set.
	 */
	private fun endSearch() {
		searchProcessLinearLayout.visibility = View.GONE
		findViewById<RecyclerView>(R.id.recyclerOriginView).visibility = View.VISIBLE
	}

	companion object {

		/**
		 * Stores the bundle under "key" for initData. Pass a bundle with a Department under "data"
		 * to open that level, or null to open the top level.
		 */
		fun getIntent(context: Context, bundle: Bundle?): Intent {
			val intent = Intent(context, OrganizationActivity::class.java)
			intent.putExtra("key", bundle)
			return intent
		}
	}

}
