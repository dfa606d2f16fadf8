/*
 * Loads the workbench applications through WorkspaceViewModel and flattens them into one row list
 * for the adapter: a heading string followed by that section's list, per section, and a footer
 * string last. It loads when its view is created and each time the fragment is shown again. A tap
 * reports the application, reloading on success, and opens it. A meeting link with a tab number
 * registers a one-shot lifecycle callback that selects that tab when the meetings activity starts.
 */
package com.ixtavan.ei.workbench.tab

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.workbench.R
import com.ixtavan.ei.workbench.data.vo.PostWorkbenchRequest
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList
import com.ixtavan.ei.workbench.utils.Constants
import com.ixtavan.ei.workbench.utils.InjectorUtils
import com.ixtavan.ei.workbench.viewmodel.WorkspaceViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 工作台: the frequent applications, then each group's applications; a click counts the
 * application as used and opens it (the meeting app its list, the others their link).
 */
@Route(path = "/workbench/main")
class WorkbenchTabFragment : BaseMvvmFragment<WorkspaceViewModel>(), AdapterView.OnItemClickListener {

    /**
     * Mixed rows: a String for a heading or the footer, and a list for a section's applications.
     * The adapter was given this same list, so it is refilled in place and the adapter is then
     * notified.
     */
    private val rows = ArrayList<Any>()
    private lateinit var adapter: WorkbenchApplicationsListAdapter

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getWorkspaceViewModelFactory()

    override fun getLayout(): Int = R.layout.workbench_tab_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.workbench_tab_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = WorkbenchApplicationsListAdapter(requireContext(), rows, recyclerView, this)
        recyclerView.adapter = adapter
        loadApplications()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment switched by hide and show gets no new onViewCreated, so this refreshes the
        // list each time the tab returns.
        if (!hidden) loadApplications()
    }

    private fun loadApplications() {
        mViewModel.workspaceApplications
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showApplications(it) }, { showToast(it.message ?: getString(R.string.common_error_data)) })
            .addTo(mViewModel.mDisposable)
    }

    private fun showApplications(list: WorkbenchApplicationList) {
        // Example: frequent apps A and B, group G1 with app C, and group G2 with no apps give rows
        // [heading, [A,B], "G1", [C], footer]. An empty frequent list or group adds no heading.
        rows.clear()
        if (!list.frequentApplicationList.isNullOrEmpty()) {
            rows.add(getString(R.string.workbench_commonly_used_application))
            rows.add(list.frequentApplicationList)
        }
        list.applicationGroupList?.filter { !it.publicApplicationList.isNullOrEmpty() }?.forEach {
            rows.add(it.name)
            rows.add(it.publicApplicationList)
        }
        rows.add(getString(R.string.footerview))
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The clicked entry must be an Item; a heading or footer row here would make this cast
        // throw.
        val item = parent.adapter.getItem(position) as WorkbenchApplicationList.Item
        // The usage report runs while the app is being opened. On success the list reloads; a
        // failure is only printed, and the app opens either way.
        mViewModel.postApplication(PostWorkbenchRequest(item.number))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadApplications() }, { it.printStackTrace() })
            .addTo(mViewModel.mDisposable)
        if (item.appCode == Constants.FLAG_HUIYI) {
            // the link's tab (1 not started, 2 over) is selected once the meetings list shows
            val tab = Uri.parse(item.linkAddress ?: "").getQueryParameter("tab")?.toIntOrNull() ?: 0
            // Registered before startActivity, so the callback is in place when the meetings
            // activity starts.
            if (tab > 0) requireActivity().application.registerActivityLifecycleCallbacks(SelectTab(tab))
            startActivity(Intent().setClassName(requireContext(), "com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity"))
        } else {
            // Any other application opens its link in the router's web view page, titled with its
            // name.
            ARouter.getInstance().build("/common/jockey_webview")
                .withString("url", item.linkAddress)
                .withString("title", item.name)
                .navigation(requireContext())
        }
    }

    /** Selects a tab of the meetings list the next time it starts, then leaves. */
    private class SelectTab(private val tab: Int) : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // An activity without the meeting tab layout, or without that tab index, returns here
            // and keeps the callback registered, so it waits for a later start that has them.
            activity.findViewById<TabLayout>(R.id.meeting_tab_layout)?.getTabAt(tab)?.select() ?: return
            // Removing itself after the first select makes the choice apply once, not on every
            // later start.
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
