/*
 * Shows the items already chosen in a contact picker as a removable list that mixes departments,
 * people, dividers and hint rows. setData replaces the backing list, getItemViewType reads each
 * item's model type so onCreateViewHolder can pick a layout, and onBindViewHolder fills the row
 * and wires its delete icon. A delete click removes the item from the backing list and reports it
 * through itemCheckListener with a false flag, so the listener must be set before any row can be
 * tapped. The signed-in user can be removed only when router is the conversation picker route.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.ConstantUtil
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.viewholder.SelectHintViewHolder
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide

/**
 * 已选列表
 */
internal class ContactSelectCancelAdapter(val context: Context, val router: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before any delete icon is clicked, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemCheckListener: ItemCheckListener
    /**
     * Holds every row of the list, not only departments: any ModelType, which onBindViewHolder
     * casts to Department or Employee according to its view type.
     */
    private var mDepartment = ArrayList<ModelType>()

    override fun getItemCount(): Int = mDepartment.count()
    /**
     * Returns the item's model type when it is one of the four known row kinds, and
     * ITEM_VIEW_TYPE_INVAILD otherwise; onCreateViewHolder then gives that fallback type the hint
     * layout, and onBindViewHolder binds nothing for it.
     */
    override fun getItemViewType(position: Int): Int {
        if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION) return ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION
        if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_PERSON) return ConstantUtil.ITEM_VIEW_TYPE_PERSON
        if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER) return ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER
        if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_SELECT_HINT) return ConstantUtil.ITEM_VIEW_TYPE_SELECT_HINT
        return ConstantUtil.ITEM_VIEW_TYPE_INVAILD
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider rows, like unknown types, match none of these branches and stay as they were
        // inflated.
        if (getItemViewType(position) == ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION) {
            val deparment = mDepartment[position] as Department
            val viewHold = holder as OrganizationViewHolder
            // The organization layout's back icon serves as the delete button and its selection
            // box is hidden, since rows here can only be removed.
            holder.itemView.findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_delete)
            holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.organizationNameTextView).text = deparment.name
            holder.itemView.findViewById<ImageView>(R.id.iconBackImageView).setOnClickListener {
                // Removes the department from the backing list, then tells the listener with the
                // employee argument null and the department filled in.
                mDepartment.remove(deparment)
                itemCheckListener.onCheckChange(it, false, null, deparment)
            }
        } else if (getItemViewType(position) == ConstantUtil.ITEM_VIEW_TYPE_PERSON) {
            val employee = mDepartment[position] as Employee
            // Visibility is set again on each bind because a recycled holder keeps whatever state
            // the previous row left on it.
            holder.itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
            holder.itemView.findViewById<CheckBox>(R.id.selectCheckBox).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.cancelImageView).visibility = View.VISIBLE
            // Without an avatar URL the row shows the picker rows' plain placeholder.
            Glide.with(holder.itemView).load(employee.avatar).apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.avatarImageView))
            // Remark names are looked up by displayNumber; a missing entry or one with an empty
            // remarkName falls back to the employee name passed through searchResultHtmlShow.
            val temp = AuthManager.instance.remarkHashMap[employee.displayNumber]
            if (temp != null && temp.remarkName.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = temp.remarkName
            } else {
                holder.itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = StringUtils.searchResultHtmlShow("", employee.name, "")
            }
            holder.itemView.findViewById<TextView>(R.id.signatureTextView).text = employee.signature
            holder.itemView.findViewById<TextView>(R.id.positionTextView).text = employee.departmentPathName
            // Sets the cancel icon for the signed-in user, matched by imCode: it is shown on the
            // conversation route and hidden on every other route, while other people always get
            // it.
            if (employee.imCode == AuthManager.instance.currentUserInfo.imCode) {
                if (router == "/contact/select/conversation") {
                    holder.itemView.findViewById<ImageView>(R.id.cancelImageView).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.cancelImageView).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.cancelImageView).visibility = View.VISIBLE
            }
            holder.itemView.findViewById<ImageView>(R.id.cancelImageView).setOnClickListener {
                // The click handler repeats the route check, so the current user stays in the list
                // on other routes even if the icon were visible.
                if (employee.imCode == AuthManager.instance.currentUserInfo.imCode) {
                    if (router != "/contact/select/conversation") {//不可删除
                        return@setOnClickListener
                    }
                }
                // Removes the employee and reports it with the department argument null, mirroring
                // the organization branch.
                mDepartment.remove(employee)
                itemCheckListener.onCheckChange(it, false, employee, null)
            }
        } else if (getItemViewType(position) == ConstantUtil.ITEM_VIEW_TYPE_SELECT_HINT) {
            (holder as SelectHintViewHolder).refresh(mDepartment[position])
        }
    }

    /**
     * Any view type not matched here, including ITEM_VIEW_TYPE_SELECT_HINT and
     * ITEM_VIEW_TYPE_INVAILD, gets the hint layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION -> OrganizationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_organization_item, parent, false))
            ConstantUtil.ITEM_VIEW_TYPE_PERSON -> ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_select_cancel_list_item_40dp, parent, false))
            ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER -> DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_middle_divider, parent, false))
            else -> SelectHintViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_select_hint_item, parent, false))
        }
    }

    /**
     * 部门
     */
    private class OrganizationViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v)

    /**
     * 分割线
     */
    private class DividerViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v)

    /**
     * 成员
     */
    private class ContactViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Copies the given items into the adapter's own list, replacing what was there, then redraws
     * every row; later changes to the caller's list do not show up here.
     */
    fun setData(contacts: List<ModelType>) {
        mDepartment.clear()
        mDepartment.addAll(contacts)
        notifyDataSetChanged()
    }
}
