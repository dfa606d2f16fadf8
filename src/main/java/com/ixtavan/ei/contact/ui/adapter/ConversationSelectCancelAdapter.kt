/*
 * Lists the recent conversations already selected, each with a cancel button. setData replaces the
 * rows, and getItemViewType maps each bean's RecentType to a row type. onCreateViewHolder inflates
 * the matching layout and onBindViewHolder fills it. Pressing cancel removes the bean's contactId
 * from the shared ConversationManager.selectRecentChatData, drops the bean from the local list,
 * redraws and then tells cancelListener. The team row reads ConversationManager.selectPersonCount
 * to decide which position shows the hint header.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.ConversationManager
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.viewholder.ContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.ConversationViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SelectHintViewHolder
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide

class ConversationSelectCancelAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the rows: setData copies into it, and cancel clicks remove from
     * it.
     */
    private var mDataList: ArrayList<RecentPersonBean> = ArrayList()
    /**
     * Being lateinit, it must be assigned before any cancel button is pressed, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cancelListener: CancelListener

    // 2: single chat item, 3: team chat item
    override fun getItemViewType(position: Int): Int {
        // Any type other than P2P or Team yields -1, which inflates the select-hint layout and is
        // left unfilled by onBindViewHolder.
        return if (mDataList[position].type == RecentType.P2P) {
            2
        } else if (mDataList[position].type == RecentType.Team) {
            3
        } else {
            -1
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var bean = mDataList[position]
        if (getItemViewType(position) == 2) {
            // The single-chat row reuses the shared 40dp contact layout: it hides the signature,
            // notice icon and checkbox and shows the cancel icon.
            holder.itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                bean.name
            holder.itemView.findViewById<TextView>(R.id.positionTextView).text =
                bean.departmentPathName
            holder.itemView.findViewById<ImageView>(R.id.commonCancelImageView).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
            holder.itemView.findViewById<CheckBox>(R.id.selectCheckBox)
                .setVisibility(View.GONE)
            val requestBuilder = Glide.with(holder.itemView).load(bean.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
            requestBuilder.into(holder.itemView.findViewById<RoundedImageView>(R.id.avatarImageView))

            // The lambda captures bean, not position, so it removes the right entry even after
            // earlier rows are gone and positions have shifted. The shared selection is updated
            // first and the listener runs last, so the listener sees both collections already
            // changed.
            holder.itemView.findViewById<ImageView>(R.id.commonCancelImageView).setOnClickListener { view ->
                ConversationManager.selectRecentChatData.remove(bean.contactId)
                mDataList.remove(bean)
                notifyDataSetChanged()
                cancelListener.onCancel(view, bean)
            }
        }

        if (getItemViewType(position) == 3) {
            holder.itemView.findViewById<ImageView>(R.id.cancelImageView).visibility = View.VISIBLE
            // The header shows only on the row at index selectPersonCount, and only when that
            // count is positive. With 2 single chats, the hint appears on the team row at index 2;
            // with 0, it never appears.
            if (position == ConversationManager.selectPersonCount && ConversationManager.selectPersonCount > 0) {
                holder.itemView.findViewById<RelativeLayout>(R.id.selectHintRelativeLayout).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.selectHintRelativeLayout).visibility =
                    View.GONE
            }
            val requestBuilder = Glide.with(holder.itemView).load(bean.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
            requestBuilder.into(holder.itemView.findViewById<RoundedImageView>(R.id.conversationIconImageView))
            // The name is passed with empty strings on both sides, and the returned value is
            // turned into plain text with toString().
            holder.itemView.findViewById<TextView>(R.id.conversationNameTextView)
                .text = StringUtils.searchResultHtmlShow("", bean.name, "").toString()

            // Same removal order as the single-chat cancel button: shared selection, local list,
            // redraw, listener.
            holder.itemView.findViewById<ImageView>(R.id.cancelImageView).setOnClickListener { view ->
                ConversationManager.selectRecentChatData.remove(bean.contactId)
                mDataList.remove(bean)
                notifyDataSetChanged()
                cancelListener.onCancel(view, bean)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // The layout branches mirror getItemViewType: 2 gets the contact row, 3 the conversation
        // row, and anything else the select-hint item.
        return if (viewType == 2) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.contact_common_list_item_40dp, parent, false)
            ContactViewHolder(view)
        } else if (viewType == 3) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.contact_common_conversation_item_40dp, parent, false)
            ConversationViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.contact_select_hint_item, parent, false)
            SelectHintViewHolder(view)
        }
    }

    /**
     * Replaces all rows with a copy of contacts and redraws everything; an empty list leaves the
     * view empty.
     */
    fun setData(contacts: List<RecentPersonBean>) {
        mDataList.clear()
        mDataList.addAll(contacts)
        notifyDataSetChanged()
    }

    /**
     * Called with the tapped cancel view after the bean is already gone from both the shared
     * selection and this adapter.
     */
    interface CancelListener {
        fun onCancel(view: View, person: RecentPersonBean)
    }
}
