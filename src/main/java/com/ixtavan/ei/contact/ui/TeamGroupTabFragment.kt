/*
 * Shows one list of teams in a RecyclerView. newInstance stores the list kind in the arguments,
 * and onViewCreated reads it back and sets up the adapter. Each onResume fetches the user's teams
 * anew through the view model, off the main thread, and hands the adapter either the managed or
 * the joined list. The subscription is added to mDisposable.
 */
package com.ixtavan.ei.contact.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.WaterMarkUtil
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.GroupAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.GroupTabViewModel
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment

/**
 * One tab of "my teams": the teams the user manages (TYPE_MANAGE) or has joined (TYPE_JOIN); a
 * tap opens the team chat.
 */
class TeamGroupTabFragment : BaseMvvmFragment<GroupTabViewModel>() {

    private lateinit var groupAdapter: GroupAdapter
    /**
     * Default that holds until onViewCreated reads the arguments.
     */
    private var mGroupType = TYPE_MANAGE

    companion object {
        private const val TYPE_KEY = "group_type"

        const val TYPE_MANAGE = 1
        const val TYPE_JOIN = 2

        @JvmStatic
        fun newInstance(groupType: Int): TeamGroupTabFragment {
            return TeamGroupTabFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE_KEY, groupType)
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.contact_fragment_group_tab

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getGroupModelFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle this falls back to TYPE_MANAGE. A bundle without the key gives
        // getInt's default of 0, which matches neither constant, so the tab shows the joined list.
        mGroupType = arguments?.getInt(TYPE_KEY) ?: TYPE_MANAGE
        groupAdapter = GroupAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.recyclerViewOften).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = groupAdapter
            WaterMarkUtil.setWaterMarkBg(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every resume, not once, so the list follows the server each time the tab
        // returns. A failure is only printed and leaves the previous list in place.
        mViewModel.getOwnedGroup().ioToMain().subscribe({
            groupAdapter.setData(if (mGroupType == TYPE_MANAGE) it.manageTeamList else it.joinTeamList)
            groupAdapter.notifyDataSetChanged()
        }, {
            it.printStackTrace()
        }).addTo(mDisposable)
    }
}
