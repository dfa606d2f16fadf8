/*
 * Shows Employee rows for picking people, optionally with one header view above them; a tap either
 * toggles a check box or opens the person's home page. View type 0 marks the header and 2 marks
 * contact rows, and getRealPosition shifts the adapter position back by one to index mContactList.
 * Check state is read from the SelectManager maps on every bind, so each row shows as greyed,
 * checked or unchecked from those maps. In check mode a tap flips the box, reports it through
 * itemCheckListener and redraws all rows.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.ui.adapter.viewholder.ContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.HeaderViewHolder
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import kotlinx.android.synthetic.main.contact_common_list_item_40dp.view.*

/**
 * 选人列表的适配器
 */
class SelectContactHomeAdapter(
    private var isShowCheckBox: Boolean,
    val context: Context?,
    private val extraFrom: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Null means there is no header row. setHeader does not notify, so call it before setData or
    // refresh the list afterwards.
    private var mHeaderView: View? = null
    private val mContactList: MutableList<Employee> = mutableListOf()
    // Must be assigned before any tap in check mode; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var itemCheckListener: ItemCheckListener

    // With a header, adapter position 3 maps to list index 2; without one, positions map
    // unchanged.
    private fun getRealPosition(position: Int): Int {
        return if (mHeaderView == null) {
            position
        } else {
            position - 1
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 contacts plus a header gives 6 rows.
        return mContactList.size + if (mHeaderView == null) 0 else 1
    }

    // Only position 0 is the header, and only when a header has been set.
    override fun getItemViewType(position: Int): Int {
        if (mHeaderView == null) {
            return 2
        }
        if (position == 0) {
            return 0
        }
        return 2
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        // The header view comes ready-made from setHeader, so there is nothing to bind.
        if (itemViewType == 0) {
            return
        }
        val realPosition = getRealPosition(position)
        val contact = mContactList[realPosition]

        if (isShowCheckBox) {
            holder.itemView.selectCheckBox.visibility = View.VISIBLE

            // Outside the conversation-select route, the current user is recorded as already
            // selected, so their own row shows as greyed. If no user info exists for them, that
            // step is skipped.
            if (extraFrom != "/contact/select/conversation") {
                // This lookup and the addExistSelectPerson call run on every bind of every row,
                // not just once.
                val provider = NimUIKitImpl.getUserInfoProvider().getUserInfo(
                    AuthManager.getInstance().currentUserInfo.imCode
                )
                (provider as SessionListBean?)?.let {
                    SelectManager.addExistSelectPerson(
                        Employee(
                            imCode = it.imCode,
                            name = it.name_bj,
                            avatar = it.avatar,
                            departmentPathName = it.departmentPathName
                        )
                    )
                }

            }
            //置灰
            if (SelectManager.getExistSelectPersonData().containsKey(contact.imCode)) {
                // The existing-selection map is checked first, so a person in both maps still
                // shows grey.
                holder.itemView.selectCheckBox.setBackgroundResource(R.drawable.contact_check_box_grey)
            } else if (SelectManager.getSelectPersonData().containsKey(contact.imCode)) {
                holder.itemView.selectCheckBox.isChecked = true
                holder.itemView.selectCheckBox.setBackgroundResource(R.drawable.common_check_box_selected)
            } else {
                holder.itemView.selectCheckBox.isChecked = false
                holder.itemView.selectCheckBox.setBackgroundResource(R.drawable.common_check_box_normal)
            }
        } else {
            holder.itemView.selectCheckBox.visibility = View.GONE
        }
        // Reset on every bind because views are recycled; the icon is shown again only when this
        // contact has a signature.
        holder.itemView.noticeImageView.visibility = View.GONE
        Glide.with(holder.itemView)
            .load(contact.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(holder.itemView.avatarImageView)

        // Remarks are keyed by displayNumber, not imCode. A missing entry or an empty remark falls
        // back to contact.name.
        val bean =
            AuthManager.getInstance().remarkHashMap.get(contact.displayNumber)
        if (bean == null || TextUtils.isEmpty(bean.remarkName)) {
            holder.itemView.groupShowNameTextView.text = contact.name
        } else {
            holder.itemView.groupShowNameTextView.text = bean.remarkName
        }

        if (!TextUtils.isEmpty(contact.signature)) {
            holder.itemView.signatureTextView.text = contact.signature
            holder.itemView.noticeImageView.visibility = View.VISIBLE
        }
        // A department of "Sales" and a position of "Lead" give "Sales-Lead"; with no position,
        // only the department path is shown.
        if (!TextUtils.isEmpty(contact.position)) {
            holder.itemView.positionTextView.text =
                "${contact.departmentPathName}-${contact.position}"
        } else {
            holder.itemView.positionTextView.text = contact.departmentPathName
        }
        holder.itemView.setOnClickListener {
            if (isShowCheckBox) {
                // Your own row cannot be toggled, except on the conversation-select route.
                if (contact.imCode == AuthManager.getInstance().currentUserInfo.imCode && extraFrom != "/contact/select/conversation") {
                    //不能选自己
                    return@setOnClickListener
                }
                //被占用了
                if (SelectManager.getExistSelectPersonData().containsKey(contact.imCode)) {
                    return@setOnClickListener
                }


                // The box is flipped first so the listener gets the new state.
                // notifyDataSetChanged then rebinds every row, redrawing each box from the
                // SelectManager maps.
                holder.itemView.selectCheckBox.setChecked(!holder.itemView.selectCheckBox.isChecked)
                itemCheckListener.onCheckChange(
                    holder.itemView.selectCheckBox,
                    holder.itemView.selectCheckBox.isChecked,
                    contact, null
                )
                notifyDataSetChanged()
            } else {
                // Without check boxes, a tap shows the pressed background and opens the contact's
                // home page by imCode.
                holder.itemView.background =
                    context?.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
                SessionHelper.startHomePage(context, contact.imCode)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (mHeaderView != null && viewType == 0) {
            // The same header instance is returned for type 0; getItemViewType yields 0 only at
            // position 0, so there is only one header row.
            return HeaderViewHolder(mHeaderView!!)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.contact_common_list_item_40dp, parent, false)
        return ContactViewHolder(view)
    }


    // Replaces only the contacts; any header set earlier stays in place.
    fun setData(contacts: List<Employee>) {
        mContactList.clear()
        mContactList.addAll(contacts)
        notifyDataSetChanged()
    }


    fun setHeader(headerView: View) {
        mHeaderView = headerView
    }
}
