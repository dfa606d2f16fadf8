/*
 * Holds the chips for items the user has picked in a contact selection. Employees and all other
 * ModelType items are kept in two separate lists, which are merged into one display list with
 * employees first. addData and removeData route an item to its list by type, rebuild the merged
 * list and refresh the whole view. getItemViewType reads that merged list to choose a person or an
 * organization layout. Tapping a chip only reports it to itemCancelListener; the adapter itself
 * removes nothing on tap.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide

private const val ITEM_VIEW_TYPE_PERSON = 0

private const val ITEM_VIEW_TYPE_ORGANIZATION = 1

class ContactSelectedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives chip taps; while null, taps do nothing. Employee taps pass the employee and null,
     * and organization taps pass null and the department.
     */
    var itemCancelListener: ItemCancelListener? = null

    /**
     * Employees in insertion order; their count is the index in totalList where organization
     * entries begin.
     */
    private val personList: MutableList<ModelType> = ArrayList()
    private val organiList: MutableList<ModelType> = ArrayList()
    /**
     * Rebuilt as personList followed by organiList after each add or remove; every adapter
     * position indexes this list.
     */
    private val totalList: MutableList<ModelType> = ArrayList()

    private lateinit var context: Context

    interface ItemCancelListener {
        fun onCancel(employee: Employee?, organization: Department?)
    }

    /**
     * Duplicates are not checked, so adding the same bean twice shows it twice.
     */
    fun addData(bean: ModelType) {
        if (bean is Employee) {
            personList.add(bean)
        } else {
            organiList.add(bean)
        }
        // Rebuilding keeps people ahead of organizations whatever the add order, e.g. adding
        // department D and then employee E gives [E, D].
        totalList.clear()
        totalList.addAll(personList)
        totalList.addAll(organiList)
        notifyDataSetChanged()
    }

    /**
     * Only the first equal entry is removed from its sub-list; a bean found in neither list still
     * triggers a full rebuild and refresh.
     */
    fun removeData(bean: ModelType) {
        if (bean is Employee) {
            personList.remove(bean)
        } else {
            organiList.remove(bean)
        }
        totalList.clear()
        totalList.addAll(personList)
        totalList.addAll(organiList)
        notifyDataSetChanged()
    }

    /**
     * Returns the live merged list, so later add or remove calls change what the caller holds.
     */
    fun getData(): List<ModelType> {
        return totalList
    }

    /**
     * Empties all three lists; no change notification is sent from here.
     */
    fun clear() {
        totalList.clear()
        organiList.clear()
        personList.clear()
    }

    override fun getItemCount(): Int {
        return totalList.size
    }

    /**
     * Any entry that is not an Employee is treated as an organization, matching how addData sorts
     * them.
     */
    override fun getItemViewType(position: Int): Int {
        return if (totalList[position] is Employee) {
            ITEM_VIEW_TYPE_PERSON
        } else {
            ITEM_VIEW_TYPE_ORGANIZATION
        }
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_PERSON) {
            val personHolder = holder as PersonHolder
            val bean = totalList[position] as Employee
            // Loads the thumbnail when it has text and falls back to the full avatar when the
            // thumbnail is null or empty.
            Glide.with(holder.itemView)
                .load(if (bean.avatarThumb.isNullOrEmpty()) bean.avatar else bean.avatarThumb)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.selectPersonImageView))

            holder.itemView.setOnClickListener {
                // A chip whose imCode matches the signed-in user ignores taps, so the current user
                // is never reported for cancellation.
                if (bean.imCode == AuthManager.getInstance().currentUserInfo.imCode) return@setOnClickListener
                itemCancelListener?.onCancel(bean, null)
            }
        }
        if (getItemViewType(position) == ITEM_VIEW_TYPE_ORGANIZATION) {
            val organizationHolder = holder as OrganizationHolder
            val bean = totalList[position] as Department
            holder.itemView.findViewById<TextView>(R.id.selectOrganizationNameTextView).text = bean.name
            // The first organization sits at index personList.size. With two people, index 2 gets
            // the wider left padding of 12 and later organizations get 4.
            if (position == personList.size) {
                holder.itemView.findViewById<LinearLayout>(R.id.bgLinearLayout).setPadding(12, 0, 4, 0)
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.bgLinearLayout).setPadding(4, 0, 4, 0)
            }

            holder.itemView.setOnClickListener {
                itemCancelListener?.onCancel(null, bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Stores the parent's context in the lateinit field each time a holder is created.
        context = parent.context
        return if (viewType == ITEM_VIEW_TYPE_PERSON) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.contact_team_already_select_adapter_item_person,
                parent,
                false
            )
            PersonHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.contact_team_already_select_adapter_item_organization,
                    parent,
                    false
                )
            OrganizationHolder(view)
        }
    }

    /**
     * Bare holders: binding looks up views through itemView on every bind.
     */
    class PersonHolder(v: View) : RecyclerView.ViewHolder(v)

    class OrganizationHolder(v: View) : RecyclerView.ViewHolder(v)
}
