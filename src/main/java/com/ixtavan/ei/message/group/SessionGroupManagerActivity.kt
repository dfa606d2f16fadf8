/*
 * Keeps its own ordered list, groups, and hands it to the adapter whenever the list is rebuilt or
 * saved. A drag swaps entries in that list, and the new order is sent once the dragged row is
 * released. Switch toggles go to the view model right away. If a save fails, the list is rebuilt
 * from SessionGroupHelper; if a visibility change fails, the switch is flipped back. Every request
 * is added to mDisposable.
 */
package com.ixtavan.ei.message.group

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.event.SessionGroupChangeEvent
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.Group
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.data.vo.SortSessionGroupRequest
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupVisibleRequest
import com.ixtavan.ei.message.group.adapter.SessionGroupOrderAdapter
import com.ixtavan.ei.message.group.viewmodel.SessionGroupViewModel
import com.ixtavan.ei.message.utils.InjectorUtils
import com.ixtavan.ei.message.utils.SessionGroupHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

/**
 * The message tab's group manager: the groups (but the message box) in their order. A row opens
 * the group's edit page, a type 3 group's switch shows or hides its tab, a row dragged to another
 * place saves the new order, and "New group" opens the create page. The list follows the server's
 * groups as SessionGroupChangeEvent brings them.
 */
@Route(path = "/message/group/manager")
class SessionGroupManagerActivity : BaseMvvmActivity<SessionGroupViewModel>() {

    /**
     * Receives groups through addData each time the list is rebuilt or reordered.
     */
    private val groupOrderAdapter = SessionGroupOrderAdapter()
    /**
     * A working copy in display order. Its index plus one becomes each group's order number when
     * saveOrder runs.
     */
    private val groups = arrayListOf<SingleGroup>()
    /**
     * Set by any move during a drag and cleared when the row is released, so a drag across several
     * rows sends one request. A drag that returns to its starting row still counts as a change.
     */
    private var orderChanged = false

    override fun getLayout(): Int = R.layout.activity_session_group_manager

    override fun getTitle(context: Context) = getString(R.string.message_group_manager)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getRightView(context: Context): View {
        val rightView = TextView(context)
        rightView.text = context.getString(R.string.message_group_create)
        TextViewCompat.setTextAppearance(rightView, R.style.me_TitleSaveText)
        rightView.setOnClickListener {
            // Opens the edit/create page in create mode. Within this class, the list picks up a
            // new group only when showGroups runs again, for example on SessionGroupChangeEvent.
            ARouter.getInstance().build("/message/group/edit_create")
                .withInt(SessionGroupEditOrCreateActivity.INTENT_KEY_PAGE_TYPE,
                    SessionGroupEditOrCreateActivity.PAGE_TYPE_NEW_CREATE_SESSION_GROUP)
                .navigation(this)
        }
        return rightView
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSessionGroupViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupOrderAdapter.setOnGroupSwitchCheckedChangeListener(object : SessionGroupOrderAdapter.OnGroupSwitchCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, group: SingleGroup) {
                // A switch turned on sends 1 and a switch turned off sends 0, along with the
                // group's name and id. On error the switch is set back to its previous state.
                mViewModel.updateSessionGroupVisible(UpdateSessionGroupVisibleRequest(group.name, group.id, if (isChecked) 1 else 0))
                    .ioToMain()
                    .subscribe({}, { buttonView.isChecked = !isChecked })
                    .addTo(mDisposable)
            }
        })
        val list = findViewById<RecyclerView>(R.id.groupOrderRv)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = groupOrderAdapter
        // Rows can be dragged up and down only; the swipe flags are 0.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // Each step swaps the two positions ItemTouchHelper reports in groups, then moves
                // the row, so list and screen stay in the same order.
                Collections.swap(groups, from.adapterPosition, to.adapterPosition)
                groupOrderAdapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                orderChanged = true
                return true
            }

            // Left empty because swiping is turned off.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // clearView runs when the dragged row is let go, so the order is saved once per drag
            // rather than once per step.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (orderChanged) {
                    orderChanged = false
                    saveOrder()
                }
            }
        }).attachToRecyclerView(list)
        // Fills the list from whatever SessionGroupHelper.getSessionGroup() holds at this moment;
        // nothing is fetched here.
        showGroups()
    }

    /** Each listed group's order number becomes its place in the list, from 1. */
    private fun saveOrder() {
        groupOrderAdapter.addData(groups)
        // Groups A, B and C in that order become the orders "1", "2" and "3", sent as strings. The
        // drawer group is not listed, so it is not renumbered.
        val order = groups.mapIndexed { i, group -> Group(group.id, (i + 1).toString()) }
        // Success changes nothing locally. On failure the list is rebuilt from SessionGroupHelper,
        // which undoes the drag on screen.
        mViewModel.sortSessionGroup(SortSessionGroupRequest(order))
            .ioToMain()
            .subscribe({}, { showGroups() })
            .addTo(mDisposable)
    }

    private fun showGroups() {
        groups.clear()
        // Drops the drawer-type group and sorts by orderNumber. An empty or non-numeric
        // orderNumber counts as Int.MAX_VALUE and sorts last, so "2", "" and "1" end up as "1",
        // "2", "". sortedBy is stable, so ties keep the helper's order.
        groups.addAll(SessionGroupHelper.getSessionGroup().groupList.filter { it.groupType != SessionGroupHelper.GROUP_TYPE_DRAWER }
            .sortedBy { it.orderNumber.toIntOrNull() ?: Int.MAX_VALUE })
        groupOrderAdapter.addData(groups)
    }

    /**
     * Runs on the main thread, so the adapter can be touched directly. The rebuild also replaces
     * any order from a drag that is still in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionGroupChangeEvent(event: SessionGroupChangeEvent) {
        showGroups()
    }
}
