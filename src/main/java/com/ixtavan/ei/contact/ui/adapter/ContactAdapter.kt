/*
 * Shows a list of Employee rows in a RecyclerView, with an optional header view at adapter
 * position 0 that shifts every employee index by one. getItemViewType, getItemCount and
 * getRealPosition all depend on whether mHeaderView is set. onCreateViewHolder builds a
 * HeaderViewHolder for the header and a MedalViewHolder for every other row, and onBindViewHolder
 * casts to MedalViewHolder. In select mode each row shows a checkbox whose state is read from
 * SelectManager and flipped on click, and the listener hears about each flip. Otherwise a click
 * opens the person's home page through SessionHelper.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.medal.MedalAdapter
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.utils.TextViewUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.ui.adapter.viewholder.HeaderViewHolder
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.SessionHelper
import kotlinx.android.synthetic.main.contact_common_list_item_40dp.view.*

class ContactAdapter(private var isShowSelect: Boolean, val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 联系人列表
    private var mContactList: MutableList<Employee> = ArrayList()

    //头布局的view
    private var mHeaderView: View? = null

    // The click handler checks isInitialized before use, so rows still toggle when no listener was
    // assigned.
    lateinit var itemCheckListener: ItemCheckListener

    // Turns an adapter position into a list index. With a header set, position 3 maps to index 2.
    // Position 0 would give -1, but onBindViewHolder returns early for the header before calling
    // this.
    private fun getRealPosition(position: Int): Int {
        return if (mHeaderView != null) position - 1 else position
    }

    override fun getItemCount(): Int {
        // Adds one slot for the header, so 5 contacts plus a header give 6 rows.
        val count = mContactList.size + if (mHeaderView == null) 0 else 1
        return count
    }

    @SuppressLint("CheckResult", "SetTextI18n", "GlideUsage")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header view is supplied ready-made through setHeader, so there is nothing to bind.
        if (this.getItemViewType(position) == TYPE_HEADER) {
            return
        }
        val realIndex = this.getRealPosition(position)
        val employeeSearchResult = mContactList[realIndex]
        if (isShowSelect) {
            // Checked state is read from SelectManager by imCode rather than kept in the view,
            // because a recycled holder still carries the previous row's state.
            holder.itemView.selectCheckBox.isChecked =  SelectManager.selectPersonData.containsKey(employeeSearchResult.imCode)

            holder.itemView.selectCheckBox.visibility = View.VISIBLE
            // Restores the background captured when the holder was created, since a recycled
            // holder may still show the grey one set below for another row.
            holder.itemView.selectCheckBox.background = (holder as MedalViewHolder).checkBoxBackground
            // The current user and people already in existSelectPersonData get the grey box, and
            // the click handler below also ignores them.
            if (employeeSearchResult.imCode == AuthManager.getInstance().currentUserInfo.imCode) {
                holder.itemView.selectCheckBox.setBackgroundResource(R.drawable.contact_check_box_grey)
            }
            if(SelectManager.existSelectPersonData.containsKey(employeeSearchResult.imCode)) {
                holder.itemView.selectCheckBox.setBackgroundResource(R.drawable.contact_check_box_grey)
            }
        } else {
            holder.itemView.selectCheckBox.visibility = View.GONE
        }
        // Hidden by default and shown again below only when the signature is non-empty.
        holder.itemView.noticeImageView.visibility = View.GONE
        Glide.with(holder.itemView)
            .load(employeeSearchResult.avatarThumb)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(holder.itemView.avatarImageView)

        // The remark is looked up by displayNumber, not imCode. A non-empty remark name replaces
        // the employee name.
        val remarkPerson = AuthManager.getInstance().remarkHashMap[employeeSearchResult.displayNumber]
        if (remarkPerson != null && !TextUtils.isEmpty(remarkPerson.remarkName)) {
            holder.itemView.groupShowNameTextView.text = remarkPerson.remarkName
        } else {
            holder.itemView.groupShowNameTextView.text = employeeSearchResult.name
        }

        val vipMedals: List<Int>? = employeeSearchResult.medals
        val medalHolder = holder as MedalViewHolder
        // Hidden first so a recycled holder drops medals from an earlier row. It is shown again
        // only if parsing gives at least one icon.
        medalHolder.medalRecyclerView.isVisible = false
        if (!vipMedals.isNullOrEmpty()) {
            medalHolder.medalAdapter?.let {
                val iconList = RockUtils.parseMedalIconType(vipMedals) as MutableList<Medal>
                if (iconList.size > 0) {
                    medalHolder.medalRecyclerView.isVisible = true
                    it.setData(iconList)
                }
            }
        }

        if (!TextUtils.isEmpty(employeeSearchResult.signature)) {
            holder.itemView.signatureTextView.text = employeeSearchResult.signature
            TextViewUtils.measureTextWithEmoji(holder.itemView.signatureTextView, employeeSearchResult.signature)
            holder.itemView.noticeImageView.visibility = View.VISIBLE
            holder.itemView.signatureTextView.isVisible = true
            // Checked after the remark or name is set. A name of 11 or more characters becomes its
            // first 7 plus "...", so a 12-character name ends up 10 characters long.
            if (holder.itemView.groupShowNameTextView.text.length > 10) {
                holder.itemView.groupShowNameTextView.text =
                    holder.itemView.groupShowNameTextView.text.subSequence(0, 7).toString() + "..."
            }
        } else {
            holder.itemView.noticeImageView.visibility = View.GONE
            holder.itemView.signatureTextView.isVisible = false
        }

        // Gives "department-position" when a position exists, else the department path alone.
        if (!TextUtils.isEmpty(employeeSearchResult.position)) {
            holder.itemView.positionTextView.text =
                employeeSearchResult.departmentPathName + "-" + employeeSearchResult.position
        } else {
            holder.itemView.positionTextView.text = employeeSearchResult.departmentPathName
        }

        // The lambda captures this bind's employee, and each rebind replaces the listener.
        holder.itemView.setOnClickListener {
            if (isShowSelect) {
                // 选人模式下自己不能被选择
                if (employeeSearchResult.imCode == AuthManager.getInstance().currentUserInfo.imCode) {
                    return@setOnClickListener
                }
                if (SelectManager.existSelectPersonData.containsKey(employeeSearchResult.imCode)) {
                    return@setOnClickListener
                }
                // Flips the view first and then reports the new state. This adapter never writes
                // to SelectManager itself.
                holder.itemView.selectCheckBox.isChecked = !holder.itemView.selectCheckBox.isChecked
                if (this::itemCheckListener.isInitialized) {
                    itemCheckListener.onCheckChange(
                        holder.itemView.selectCheckBox,
                        holder.itemView.selectCheckBox.isChecked,
                        employeeSearchResult,
                        null
                    )
                }
            } else {
                // Sets the pressed background before leaving for the home page.
                holder.itemView.background = context?.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed);
                SessionHelper.startHomePage(context, employeeSearchResult.imCode)
            }
        }
    }

    // The header holder is only built when a header is set. Every other case inflates the 40dp
    // item.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 头布局返回 HeaderViewHolder
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return HeaderViewHolder(mHeaderView!!)
        }
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent, false)
        return MedalViewHolder(itemView)
    }

    // Position 0 is the header only while a header is set.
    override fun getItemViewType(position: Int): Int {
        return if (mHeaderView == null) {
            TYPE_NORMAL
        } else if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_NORMAL
        }
    }

    // 添加新的联系人信息
    fun setData(contacts: List<Employee>) {
        // Replaces the whole list and redraws every row.
        mContactList.clear()
        mContactList.addAll(contacts)
        notifyDataSetChanged()
    }

    // Only stores the view. Row count and types change on the next notify, such as from setData.
    fun setHeader(view: View) {
        mHeaderView = view
    }

    /**
     * 显示勋章列表的 viewHolder 类
     */
    class MedalViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val medalRecyclerView: RecyclerView = v.findViewById(R.id.medalRecycler)
        /**
         * Captured once at creation so onBindViewHolder can put it back after a grey override.
         */
        val checkBoxBackground = v.selectCheckBox.background
        var medalAdapter: MedalAdapter? = null

        /**
         * Each holder owns one MedalAdapter and a horizontal list, set up once and reused on every
         * bind through setData.
         */
        init {
            medalAdapter = MedalAdapter()
            medalRecyclerView.adapter = medalAdapter
            medalRecyclerView.layoutManager = LinearLayoutManager(medalRecyclerView.context, RecyclerView.HORIZONTAL, false)
        }
    }

    companion object {
        /**
         * Used only to tell the header apart from normal rows in getItemViewType and
         * onCreateViewHolder.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_NORMAL = 2
    }
}
