/*
 * Shows a mixed list of ModelType entries (organization rows, person rows and dividers), picking
 * each row's view type from its getModelType value. onCreateViewHolder inflates a layout per type.
 * onBindViewHolder hands the item and the isSearch and isShowSelect flags to the holder's refresh,
 * and divider rows get no bind. setData replaces the list in place, so the list from getData
 * follows later updates.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.search.ConstantUtil
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.viewholder.DividerViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.contact.ContactOrganizationViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.contact.ContactViewHolder2

class ContactOrganizationTypeAdapter(private val isSearch: Boolean, private val isShowSelect: Boolean, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mDepartment = ArrayList<ModelType>()

    /**
     * Nullable and passed as-is to ContactViewHolder2.refresh on every person bind.
     */
    var itemCheckListener: ItemCheckListener? = null

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getData(): List<ModelType> {
        return mDepartment
    }

    override fun getItemCount(): Int {
        return mDepartment.size;
    }

    /**
     * Any unrecognised model type maps to ITEM_VIEW_TYPE_INVAILD. onCreateViewHolder's else branch
     * inflates that as a person row, but onBindViewHolder leaves it unbound.
     */
    override fun getItemViewType(position: Int): Int {
        if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION) {
            return ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION
        } else if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_PERSON) {
            return ConstantUtil.ITEM_VIEW_TYPE_PERSON
        } else if (mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER) {
            return ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER
        }
        return ConstantUtil.ITEM_VIEW_TYPE_INVAILD
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only organization and person rows are bound. Dividers and invalid types keep their
        // inflated layout.
        if (this.getItemViewType(position) == ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION) {
            (holder as ContactOrganizationViewHolder).refresh(mDepartment[position], isSearch, isShowSelect)
        } else if (this.getItemViewType(position) == ConstantUtil.ITEM_VIEW_TYPE_PERSON) {

            (holder as ContactViewHolder2).refresh(context, mDepartment[position], isSearch, isShowSelect, itemCheckListener)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION -> {
                val view3 = LayoutInflater.from(parent.context).inflate(R.layout.contact_organization_item, parent, false)
                return ContactOrganizationViewHolder(context, view3)
            }
            ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER -> {
                val view3 = LayoutInflater.from(parent.context).inflate(R.layout.contact_middle_divider, parent, false)
                return DividerViewHolder(view3)
            }
            else -> {
                // Covers ITEM_VIEW_TYPE_PERSON and any other type not matched above.
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_48dp, parent, false)
                return ContactViewHolder2(itemView)
            }
        }

    }

    /**
     * 添加新的联系人信息
     */
    fun setData(contacts: List<ModelType>) {
        // Clears and refills the same list object, then refreshes every row.
        mDepartment.clear()
        mDepartment.addAll(contacts)
        notifyDataSetChanged()
    }
}
