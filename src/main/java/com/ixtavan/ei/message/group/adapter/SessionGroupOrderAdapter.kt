/*
 * Shows the user's chat groups as rows, each with a name and either a session count with an arrow
 * or, for groups of type SESSION_GROUP_TYPE_PERSONAL_CHAR, an on/off switch. addData replaces the
 * internal list that the bind step reads. Tapping a counted row opens the group edit page through
 * ARouter with the group id. Tapping a switch passes the group and the switch state to the
 * registered OnGroupSwitchCheckedChangeListener, unless there is no network.
 */
package com.ixtavan.ei.message.group.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.view.SwitchButton
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.group.SessionGroupEditOrCreateActivity

class SessionGroupOrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for all rows, replaced wholesale by addData.
     */
    private val groupOrderList: MutableList<SingleGroup> = arrayListOf()
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Receives switch taps; if it is unset, switch taps reach no listener.
     */
    private var onGroupSwitchCheckedChangeListener: OnGroupSwitchCheckedChangeListener? = null

    /**
     * Callback for a switch tap, given the switch, its checked state read after the tap, and the
     * group of that row.
     */
    interface OnGroupSwitchCheckedChangeListener {
        fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, group: SingleGroup)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(groupOrderList: List<SingleGroup>) {
        this.groupOrderList.clear()
        this.groupOrderList.addAll(groupOrderList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return groupOrderList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips a bind for a row past the end of the list.
        if (position >= groupOrderList.size) {
            return
        }

        val group = groupOrderList[position]
        val itemViewHolder = holder as ItemViewHolder
        itemViewHolder.groupOrderSessionName.text = group.name

        val groupType = group.groupType
        //类型为3的分组显示开关，不显示会话数量
        if (groupType == SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR) {
            itemViewHolder.groupOrderRightArrow.visibility = View.GONE
            itemViewHolder.groupOrderSwitch.visibility = View.VISIBLE
            // The switch is on only when the group's visible field equals
            // SESSION_GROUP_TAB_VISIBLE; any other value shows it off.
            itemViewHolder.groupOrderSwitch.isChecked = group.visible == SessionGroupResponse.SESSION_GROUP_TAB_VISIBLE
        } else {
            itemViewHolder.groupOrderRightArrow.visibility = View.VISIBLE
            itemViewHolder.groupOrderSwitch.visibility = View.GONE
        }

        if (groupType != SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR) {
            itemViewHolder.groupOrderSessionNumber.visibility = View.VISIBLE
            // A group with a null session list counts as 0 sessions.
            val sessionCount = group.sessionList?.size ?: 0
            itemViewHolder.groupOrderSessionNumber.text = String.format(
                itemViewHolder.groupOrderSessionNumber.resources.getString(
                    R.string.message_group_session_number
                ), sessionCount
            )
        } else {
            // Using INVISIBLE rather than GONE keeps the count's space in the layout for switch
            // rows.
            itemViewHolder.groupOrderSessionNumber.visibility = View.INVISIBLE
        }

        // The handler is set on every row, but for switch rows it does nothing, so those rows
        // never navigate.
        holder.itemView.setOnClickListener {
            //去除默认会话列表的跳转
            if (groupType != SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR) {
                // Opens the edit page in edit mode for this group, using the row's context.
                ARouter.getInstance()
                    .build("/message/group/edit_create")
                    .withInt("INTENT_KEY_PAGE_TYPE", SessionGroupEditOrCreateActivity.PAGE_TYPE_EDIT_SESSION_GROUP)
                    .withString("INTENT_KEY_GROUP_ID", group.id)
                    .navigation(holder.itemView.context)
            }
        }

        itemViewHolder.groupOrderSwitch.setOnClickListener {
            // Without a network, the switch's checked state is inverted, a connection-failed toast
            // is shown and the listener is not called.
            if (!NetUtil.isConnected()) {
                itemViewHolder.groupOrderSwitch.isChecked =
                    !itemViewHolder.groupOrderSwitch.isChecked
                ToastUtils.showToast(R.string.common_connect_fail)
                return@setOnClickListener
            }
            val switchButton = itemViewHolder.groupOrderSwitch
            val isChecked = itemViewHolder.groupOrderSwitch.isChecked
            if (switchButton.isChecked != isChecked) {
                itemViewHolder.groupOrderSwitch.setCheckedAndStartAnimate(isChecked)
            }
            // Reports the switch's current state for this row's group to the registered listener;
            // the adapter itself does not change the group's visible field.
            onGroupSwitchCheckedChangeListener?.onCheckedChanged(
                itemViewHolder.groupOrderSwitch,
                isChecked,
                group
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.message_session_group_order_item, parent, false
            )
        return ItemViewHolder(itemView)
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOnGroupSwitchCheckedChangeListener(onGroupSwitchCheckedChangeListener: OnGroupSwitchCheckedChangeListener) {
        this.onGroupSwitchCheckedChangeListener = onGroupSwitchCheckedChangeListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Looks up the row's child views once when the row is created, so binding does not search the
     * layout again.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val groupOrderSessionName: TextView = v.findViewById(R.id.groupOrderSessionName)
        val groupOrderRightArrow: ImageView = v.findViewById(R.id.groupOrderRightArrow)
        val groupOrderSwitch: SwitchButton = v.findViewById(R.id.groupOrderSwitch)
        val groupOrderSessionNumber: TextView = v.findViewById(R.id.groupOrderSessionNumber)
    }
}
