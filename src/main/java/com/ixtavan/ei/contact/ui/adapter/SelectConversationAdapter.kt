/*
 * Shows recent chats as a RecyclerView list, optionally led by a header view, where each entry is
 * either a one-to-one chat row or a team row, and lets the user pick chats in multi-select or
 * single-select mode. getItemViewType picks the row kind from the entry's RecentType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and wires its
 * click. Picks are kept in the shared ConversationManager.selectRecentChatData map keyed by
 * contactId, so checkbox state is rebuilt from that map on every rebind. Each click goes to
 * itemCheckChangeListener, and fromType decides whether chats already in ConversationManager's
 * existing data are locked.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.ConversationManager
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.viewholder.ContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.ConversationViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.HeaderViewHolder
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.session.helper.FileSizeLimitHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.android.synthetic.main.contact_common_conversation_item_40dp.view.*
import kotlinx.android.synthetic.main.contact_common_list_item_40dp.view.*

import java.util.ArrayList

/**
 * isMuxSelect switches between checkbox toggling and single selection; selectMessageList is only
 * read by team rows, where it is passed to FileSizeLimitHelper.canForward before a click is
 * accepted.
 */
class SelectConversationAdapter(
    var isMuxSelect: Boolean,
    var selectMessageList: ArrayList<IMMessage> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_CONVERSATION = 2//最近会话
        const val TYPE_GROUP = 3//群聊
    }

    private var mHeaderView: View? = null
    private var mDataList = mutableListOf<RecentPersonBean>()
    /**
     * Stays -1 until fromType() is called; it is only compared with
     * Constant.SESSION_GROUP_ADD_SESSION, which turns on the locking of existing chats.
     */
    private var fromType = -1

    /**
     * Must be assigned before any row is clicked, otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemCheckChangeListener: ItemCheckChangeListener

    /**
     * Maps an adapter position to a data index: with a header, position 3 reads mDataList[2];
     * without one, it reads mDataList[3].
     */
    private fun getRealPosition(position: Int) = if (mHeaderView != null) position - 1 else position

    fun fromType(fromType: Int) {
        this.fromType = fromType
    }

    /**
     * The header adds one slot, so 5 entries plus a header give 6 items.
     */
    override fun getItemCount() = mDataList.size + if (mHeaderView != null) 1 else 0

    /**
     * The header can only sit at position 0; entries that are neither P2P nor Team get -1, which
     * onCreateViewHolder inflates with the team layout and onBindViewHolder leaves unfilled.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mHeaderView != null && position == 0 -> TYPE_HEADER
            mDataList[getRealPosition(position)].type == RecentType.P2P -> TYPE_CONVERSATION
            mDataList[getRealPosition(position)].type == RecentType.Team -> TYPE_GROUP
            else -> -1
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header view is supplied ready-made by setHeader, so there is nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER)
            return

        if (getItemViewType(position) == TYPE_CONVERSATION) {
            // Holders are recycled, so every visibility is set on each bind rather than only when
            // it changes.
            holder.itemView.noticeImageView.visibility = View.GONE
            holder.itemView.signatureTextView.visibility = View.GONE
            if (isMuxSelect)
                holder.itemView.selectCheckBox.visibility = View.VISIBLE
            else
                holder.itemView.selectCheckBox.visibility = View.GONE
            if (mDataList[getRealPosition(position)].isTop)
                holder.itemView.doP2PTopImageView.visibility = View.VISIBLE
            else
                holder.itemView.doP2PTopImageView.visibility = View.GONE
            val userInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(mDataList[getRealPosition(position)].contactId)
            // The contact-type label appears only when the user info provider returns a
            // SessionListBean flagged as a service number.
            if (userInfo is SessionListBean && userInfo.isServiceNum) {
                holder.itemView.tv_contact_type.visibility = View.VISIBLE
            } else {
                holder.itemView.tv_contact_type.visibility = View.GONE
            }
            // Computed at bind time and captured by the click listener below, so the lock reflects
            // the existing-chat data as it was when the row was last bound.
            val exit = setCheckBoxState(holder.itemView.selectCheckBox, position)
            // The remark lookup is keyed by displayNumber, not contactId.
            val remarkPersonBean = AuthManager.getInstance()
                .remarkHashMap[mDataList[getRealPosition(position)].displayNumber]

            if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.remarkName)) {
                holder.itemView.groupShowNameTextView.text = remarkPersonBean.remarkName
                // Writes the remark back into the bean, so the listener and any later read of name
                // get the remark instead of the original name.
                mDataList[getRealPosition(position)].name = remarkPersonBean.remarkName
            } else {
                holder.itemView.groupShowNameTextView.text = mDataList[getRealPosition(position)].name
            }

            Glide.with(holder.itemView).load(mDataList[getRealPosition(position)].avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.avatarImageView)
            holder.itemView.positionTextView.text = mDataList[getRealPosition(position)].departmentPathName
            // position is captured at bind time, so the listener uses the index this row had when
            // it was last bound.
            holder.itemView.setOnClickListener {
                // For source type 3, contacts already in an existing chat cannot be toggled
                if (fromType == Constant.SESSION_GROUP_ADD_SESSION)
                    if (exit) return@setOnClickListener
                if (isMuxSelect) {
                    // The checkbox is flipped first and the shared map is then updated to match,
                    // so adding and removing by contactId always follow the visible state.
                    holder.itemView.selectCheckBox.isChecked = !holder.itemView.selectCheckBox.isChecked
                    if (holder.itemView.selectCheckBox.isChecked)
                        ConversationManager.selectRecentChatData[mDataList[getRealPosition(position)].contactId] =
                            mDataList[getRealPosition(position)]
                    else
                        ConversationManager.selectRecentChatData.remove(mDataList[getRealPosition(position)].contactId)
                    // In multi-select mode the listener gets the new checked state; in single mode
                    // it only gets the chosen bean.
                    itemCheckChangeListener.onCheckChange(
                        it,
                        holder.itemView.selectCheckBox.isChecked,
                        mDataList[getRealPosition(position)]
                    )
                } else {
                    itemCheckChangeListener.onSingleSelect(it, mDataList[getRealPosition(position)])
                }
            }
        }
        if (getItemViewType(position) == TYPE_GROUP) {
            // Read once here for the forward check; the other reads below look the bean up again
            // by position.
            val recentPersonBean = mDataList[getRealPosition(position)]
            if (isMuxSelect)
                holder.itemView.conSelectCheckBox.visibility = View.VISIBLE
            else
                holder.itemView.conSelectCheckBox.visibility = View.GONE
            if (mDataList[getRealPosition(position)].isTop)
                holder.itemView.doTeamTopImageView.visibility = View.VISIBLE
            else
                holder.itemView.doTeamTopImageView.visibility = View.GONE
            val exit = setCheckBoxState(holder.itemView.conSelectCheckBox, position)
            Glide.with(holder.itemView).load(mDataList[getRealPosition(position)].avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.conversationIconImageView)
            holder.itemView.conversationNameTextView.text = mDataList[getRealPosition(position)].name
            holder.itemView.setOnClickListener {
                if (fromType == Constant.SESSION_GROUP_ADD_SESSION) if (exit) return@setOnClickListener
                val context = holder.itemView.context
                // The forward check runs before any toggling, so a refused team leaves both the
                // checkbox and selectRecentChatData unchanged.
                val canForward = FileSizeLimitHelper.canForward(context, recentPersonBean.contactId, selectMessageList)
                if (!canForward) return@setOnClickListener
                if (isMuxSelect) {
                    holder.itemView.conSelectCheckBox.isChecked = !holder.itemView.conSelectCheckBox.isChecked
                    if (holder.itemView.conSelectCheckBox.isChecked)
                        ConversationManager.selectRecentChatData[mDataList[getRealPosition(position)].contactId] =
                            mDataList[getRealPosition(position)]
                    else
                        ConversationManager.selectRecentChatData.remove(mDataList[getRealPosition(position)].contactId)
                    itemCheckChangeListener.onCheckChange(
                        it,
                        holder.itemView.conSelectCheckBox.isChecked,
                        mDataList[getRealPosition(position)]
                    )
                } else {
                    itemCheckChangeListener.onSingleSelect(it, mDataList[getRealPosition(position)])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // setHeader does not notify the adapter, so it should be called before data is shown,
        // since getItemCount and position mapping depend on it.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return HeaderViewHolder(mHeaderView!!)
        }
        if (viewType == TYPE_CONVERSATION) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent,
                false)
            return ContactViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_common_conversation_item_40dp,
                parent, false)
            return ConversationViewHolder(view)
        }
    }

    /**
     * Copies the element references into the adapter's own list; later changes to the caller's
     * list are not seen, but name updates from remarks reach the shared beans.
     */
    fun setData(list: List<RecentPersonBean>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setHeader(view: View) {
        mHeaderView = view
    }

    interface ItemCheckChangeListener {
        fun onCheckChange(view: View, isChecked: Boolean, bean: RecentPersonBean)
        fun onSingleSelect(view: View, bean: RecentPersonBean)
    }

    /**
     * Returns whether the contact is already in the existing chat data, whatever fromType is. Only
     * in add-session mode does an existing contact get the grey background, and its isChecked is
     * then left untouched. Otherwise the check state is restored from selectRecentChatData.
     */
    fun setCheckBoxState(checkBox: CheckBox, position: Int): Boolean {
        val contactId = mDataList[getRealPosition(position)].contactId
        val exit = ConversationManager.getExistRecentChatData().containsKey(contactId)
        if (fromType == Constant.SESSION_GROUP_ADD_SESSION && exit)
            checkBox.setBackgroundResource(R.drawable.contact_check_box_grey)
        else {
            checkBox.setBackgroundResource(R.drawable.common_select_selector)
            checkBox.isChecked = ConversationManager.selectRecentChatData.containsKey(contactId)
        }
        return exit
    }
}
