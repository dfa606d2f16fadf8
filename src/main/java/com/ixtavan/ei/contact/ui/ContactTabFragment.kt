/*
 * Shows the contact tab, which is a header with entry points to organization, groups and service
 * numbers above a list of frequent contacts. When the view is created, the fragment registers for
 * events, builds the list and header, and loads contacts. A load first requests persons through
 * AuthManager, then switches to the view model's frequent-contact stream. The result is shown and
 * cached as JSON in its own preferences file. If the request fails, the cached list is shown
 * instead, or the empty state when nothing is cached. A NotifyFrequenterEvent triggers the same
 * reload.
 */
package com.ixtavan.ei.contact.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.event.NotifyFrequenterEvent
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.WaterMarkUtil
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.ContactAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.ContactTabViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.setSingleClickListener
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.showToast
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.contact_tabfragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/contact/main")
class ContactTabFragment : BaseMvvmFragment<ContactTabViewModel>(), View.OnClickListener {

    lateinit var mContactAdapter: ContactAdapter
    lateinit var mSharedPreferences: SharedPreferences
    /**
     * A single editor is reused for every save, and it is created in initView together with
     * mSharedPreferences.
     */
    lateinit var mEditor: SharedPreferences.Editor
    private lateinit var header: View

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getContactViewModelFactory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyFrequenterEvent(event: NotifyFrequenterEvent) {
        // Runs on the main thread, so the reload starts the same way as the first load in
        // onViewCreated.
        getPersonsFromNetwork()
    }

    override fun getLayout(): Int = R.layout.contact_tabfragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is undone when the view is destroyed, so events never reach a missing view.
        EventBus.getDefault().register(this)
        // initView must run before the first load, because the load callbacks use the lateinit
        // header, adapter and preferences it sets; otherwise they would throw an
        // uninitialized-property error.
        initView()
        contactBookTextView.text = Spanny()
                .append("${getString(R.string.contact_book)}", FakeBoldSpan())
        getPersonsFromNetwork()
    }

    /**
     * Returns an empty list when nothing is cached or the stored JSON cannot be parsed. A parse
     * failure is logged and swallowed, so the caller only sees an empty list.
     */
    private fun getEmployeeFromLocal(): List<Employee> {
        var data = mutableListOf<Employee>()
        try {
            val employeeStr = mSharedPreferences.getString(SP_KEY, null)
            if (employeeStr != null) {
                data = Gson().fromJson(employeeStr, object : TypeToken<List<Employee>>() {}.type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.d(TAG, "getEmployeeFromLocal: ${e.message}")
        }
        return data
    }

    private fun getPersonsFromNetwork() {
        val token = AuthManager.instance.accessToken
        // Without a token no request is made and the screen keeps whatever it currently shows.
        if (TextUtils.isEmpty(token)) {
            Blog.e(TAG, "getPersonsFromNetwork:TOKEN is empty!")
            return
        }

        // The persons result is ignored by flatMap; only the list emitted by getFrequenter reaches
        // the callbacks, on the main thread. The subscription is added to mDisposable so it can be
        // disposed with the fragment.
        AuthManager.instance.getPersonsForObservable()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    mViewModel.getFrequenter()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // showLoading runs when the chain is subscribed, before any network work
                    // starts.
                    showLoading()
                }
                .subscribe({
                    showContent(it)
                    // The cache is written only after a successful load, so a failed request never
                    // overwrites the last good list.
                    saveEmployeeToLocal(it)
                }, {
                    it.printStackTrace()
                    // Fall back to the cached list when the request fails
                    val employees = getEmployeeFromLocal()
                    // For example, a failed request with three cached employees shows those three;
                    // with no cache the zero state is shown.
                    if (employees.isNotEmpty()) {
                        showContent(employees)
                    } else {
                        showContactIsZero()
                    }
                }).addTo(mDisposable)
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    internal fun goGroupView() {
        if (NetworkUtil.isNetAvailable(requireContext())) {
            startActivity(TeamGroupActivity.getIntent(requireContext(), ""))
        } else {
            showToast(R.string.common_connect_fail)
        }
        // The click is reported whether or not the network check let the screen open.
        HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612612558514176",
                "",
                HashMap()
        )
    }

    internal fun goOrganizationView() {
        if (NetworkUtil.isNetAvailable(requireContext())) {
            startActivity(OrganizationActivity.getIntent(requireContext(), null))
        } else {
            showToast(R.string.common_connect_fail)
        }
        HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612611403507712",
                "",
                HashMap()
        )
    }

    /**
     * Search opens through ARouter without a network check, unlike the other entry points.
     */
    private fun goSearch() {
        ARouter.getInstance().build("/contact/global/search")
                .navigation(requireActivity())
        HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612618276136960",
                "",
                HashMap()
        )
    }

    internal fun goServiceNumberView() {
        if (NetworkUtil.isNetAvailable(requireContext())) {
            startActivity(ServiceNumberActivity.getIntent(requireContext(), ""))
        } else {
            showToast(R.string.common_connect_fail)
        }
        HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612615294773248",
                "",
                HashMap()
        )
    }

    private fun initView() {
        // Pull-to-refresh is off; load-more dragging is allowed but never fires automatically.
        contactSRL.apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDragRate(0.8f)
            setReboundDuration(700)
            setEnableOverScrollDrag(false)
            setEnableAutoLoadMore(false)
        }
        mContactAdapter = ContactAdapter(false, requireContext())
        header = layoutInflater.inflate(R.layout.contact_tabfragment_header, null)
        mContactAdapter.setHeader(header)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mContactAdapter
        }
        WaterMarkUtil.setWaterMarkBg(recyclerView)

        // These views belong to the header inside the adapter, so they are looked up on header
        // rather than on the fragment's layout.
        val oftenContactPersonTextView: TextView = header.findViewById(R.id.oftenContactPersonTextView)
        oftenContactPersonTextView.text = Spanny()
                .append("${getString(R.string.contact_often_man)}", FakeBoldSpan())

        val organizationLinearLayout: LinearLayout = header.findViewById(R.id.organizationLinearLayout)
        organizationLinearLayout.setSingleClickListener {
            goOrganizationView()
        }

        val groupLinearLayout: LinearLayout = header.findViewById(R.id.groupLinearLayout)
        groupLinearLayout.setSingleClickListener {
            goGroupView()
        }

        val serviceNumberLinearLayout: LinearLayout = header.findViewById(R.id.serviceNumberLinearLayout)
        serviceNumberLinearLayout.setSingleClickListener {
            goServiceNumberView()
        }

        searchImageView.setOnClickListener {
            goSearch()
        }

        // The preferences file is used only for this cache, which is why saveEmployeeToLocal can
        // clear it entirely before writing.
        mSharedPreferences = AppConfig.getIsolatedSharedPreferences(preferencesName)
        mEditor = mSharedPreferences.edit()
    }

    /**
     * An empty list just wipes the cache. A non-empty one replaces it with a single JSON string
     * under SP_KEY; for example, two employees become a two-element JSON array. commit writes
     * synchronously on the calling thread.
     */
    private fun saveEmployeeToLocal(employees: List<Employee>) {
        if (employees.isEmpty()) {
            mEditor.clear()
            mEditor.commit()
        } else {
            val employeeStr = Gson().toJson(employees)
            mEditor.clear()
            mEditor.putString(SP_KEY, employeeStr)
            mEditor.commit()
        }
    }

    /**
     * Shows the empty-state layout and sets the header count to "(0)". It also gives the adapter
     * an empty list, so stale rows from an earlier load are dropped.
     */
    private fun showContactIsZero() {
        contactPersonNullLinearLayout.visibility = View.VISIBLE
        val oftenContactPersonCountTextView: TextView = header.findViewById(R.id.oftenContactPersonCountTextView)
        oftenContactPersonCountTextView.text = Spanny("(0)", FakeBoldSpan())
        mContactAdapter.setData(emptyList())
    }

    /**
     * Null and empty input both go to the zero state. Otherwise the header count reflects the list
     * size, for example "(5)" for five contacts, and the list is made visible while the empty
     * layout is hidden.
     */
    private fun showContent(data: List<Employee>?) {
        if (data.isNullOrEmpty()) {
            showContactIsZero()
        } else {
            val oftenContactPersonCountTextView: TextView = header.findViewById(R.id.oftenContactPersonCountTextView)
            oftenContactPersonCountTextView.text = Spanny("(${data.size})", FakeBoldSpan())
            mContactAdapter.setData(data)
            mContactAdapter.notifyDataSetChanged()
            contactPersonNullLinearLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Clicks are handled by the listeners set in initView; this override does nothing.
     */
    override fun onClick(v: View?) {

    }

    companion object {
        const val TAG = "ContactTabFragment"
        /**
         * Name of the isolated preferences file that holds the cached contacts; SP_KEY is the only
         * key written to it.
         */
        const val preferencesName = "LOCAL_EMPLOYEE"
        const val SP_KEY = "Contact_Employee_Local"
    }
}
