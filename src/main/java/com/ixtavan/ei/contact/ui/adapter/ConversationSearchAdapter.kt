/*
 * Backs a RecyclerView of mixed search results (section labels, dividers, look-more rows,
 * employees and teams), and each row's view type comes from its item's getSearchType(). setData
 * replaces the list and redraws it. onBindViewHolder fills each row according to the item's
 * searchField and, in multiple-selection mode, sets the checkbox from ConversationManager's shared
 * maps. A click on an employee or team row builds a RecentPersonBean, preferring a non-empty
 * remark name from AuthManager's remarkHashMap. In multiple mode the bean is added to or removed
 * from ConversationManager.selectRecentChatData and reported through onCheckChange; otherwise it
 * goes to onSingleSelect.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.ConversationManager
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.SearchLookMore
import com.ixtavan.ei.contact.ui.adapter.viewholder.ContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.ConversationViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.DividerViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.LabelViewHolder
import com.ixtavan.ei.library.utils.Blog
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.contact_common_list_item_40dp.view.*
import kotlinx.android.synthetic.main.contact_search_label_item.view.*
import kotlinx.android.synthetic.main.contact_search_more_item.view.*

class ConversationSearchAdapter(
    var isMultiple: Boolean,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Items in display order. setData replaces them all, and getData hands out this same instance,
    // so the adapter and its caller share one list.
    private var mList = ArrayList<SearchType>()
    // Receives every employee or team click. As a lateinit property it must be assigned before the
    // first such click, or the access throws UninitializedPropertyAccessException.
    lateinit var itemCheckChangeListener: SelectConversationAdapter.ItemCheckChangeListener
    // Screen mode set through fromType(). It stays -1 until then, which never matches
    // Constant.SESSION_GROUP_ADD_SESSION, so no row is locked.
    private var fromType = -1

    override fun getItemCount(): Int {
        return mList.size
    }

    // Each item reports its own view type, so onCreateViewHolder and onBindViewHolder branch on
    // the same SearchCons constants.
    override fun getItemViewType(position: Int): Int {
        return mList[position].getSearchType()
    }

    // The branches are checked one after another rather than in a when, and each matches only its
    // own view type. Divider rows fall through all of them, so only the click listener is set on
    // them.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Label rows hide their top separator only at position 0, so the first section header has
        // no line above it. The else branch restores the separator on recycled holders.
        if (getItemViewType(position) == SearchCons.ITEM_VIEW_TYPE_SEARCH_LABEL) {
            if (position == 0) {
                holder.itemView.searchTopLine.visibility = View.GONE
            } else {
                holder.itemView.searchTopLine.visibility = View.VISIBLE
            }
            (holder as LabelViewHolder).refresh(mList[position])
        }
        // Look-more rows only show the item's content text. The item is cast to SearchLookMore, so
        // any item reporting this view type must be one.
        if (getItemViewType(position) == SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE){
            holder.itemView.run {
                textMoreTextView.text = (mList[position] as SearchLookMore).content
            }
        }

        // Stays false unless an employee or team row in multiple-selection mode finds its IM id
        // among ConversationManager's existing recent chats. The click listener below captures
        // this value.
        var existRecentChatData = false

        if (getItemViewType(position) == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
            // Rows are recycled, so the visibilities that another branch may have changed are
            // reset here before the searchField branch fills in the text.
            holder.itemView.run {
                onlyGroupShowNameTextView.visibility = View.GONE
                val employee = mList[position] as Employee
                noticeImageView.visibility = View.GONE
                signatureTextView.visibility = View.GONE
                // Avatars load asynchronously through Glide, bound to the row view and using the
                // shared request options from GlideUtils.
                Glide.with(holder.itemView).load(employee.avatar).apply(GlideUtils.getCommonRequestOptions())
                    .into(avatarImageView)
                // searchField selects which property is passed through
                // StringUtils.searchResultHtmlShow: 0 the remark name, 1 the name, 2 the domain, 3
                // the displayNumber, 4 the signature. When the matched value is not the title, it
                // appears on the second line with a prefix.
                if (employee.searchField == 0) {
                    Blog.d("gm","搜索备注")
                    // For searchField 0 the employee's own remarkName is shown; remarkHashMap is
                    // not consulted here.
                    groupShowNameTextView.text = StringUtils.searchResultHtmlShow("",employee.remarkName,"")
                    positionTextView.text = employee.departmentPathName
                    showSignature(holder, false)
                }
                if (employee.searchField == 1) {
                    Blog.d("gm","搜索姓名")
                    // If remarkHashMap holds a non-empty remark for this displayNumber, the remark
                    // becomes the title and the matched name moves to the second line with a
                    // label. Otherwise the name is the title, shown over the department path.
                    AuthManager.getInstance().remarkHashMap[employee.displayNumber]
                        ?.let { remark ->
                            if (remark.remarkName.isNotEmpty()){
                                groupShowNameTextView.text = remark.remarkName
                                positionTextView.text = StringUtils.searchResultHtmlShow("姓名:",employee.name,"")
                                showSignature(holder, false)
                            }else{
                                groupShowNameTextView.text = StringUtils.searchResultHtmlShow("",employee.name,"")
                                positionTextView.text = employee.departmentPathName
                                showSignature(holder, false)
                            }
                        } ?: kotlin.run {
                        groupShowNameTextView.text = StringUtils.searchResultHtmlShow("",employee.name,"")
                        positionTextView.text = employee.departmentPathName
                        showSignature(holder, false)
                        }

                }
                if (employee.searchField == 2) {
                    Blog.d("gm","搜索域账号")
                    // Domain matches always put the labelled domain on the second line. Only the
                    // title changes: it is the stored remark name when non-empty, else the plain
                    // name.
                    AuthManager.getInstance().remarkHashMap[employee.displayNumber]
                        ?.let { remark ->
                            if (remark.remarkName.isNotEmpty()){
                                groupShowNameTextView.text = remark.remarkName
                                positionTextView.text = StringUtils.searchResultHtmlShow("邮箱:",employee.domain,"")
                                showSignature(holder, false)
                            }else{
                                groupShowNameTextView.text = employee.name
                                positionTextView.text = StringUtils.searchResultHtmlShow("邮箱:",employee.domain,"")
                                showSignature(holder, false)
                            }
                        } ?: kotlin.run{
                        groupShowNameTextView.text = employee.name
                        positionTextView.text = StringUtils.searchResultHtmlShow("邮箱:",employee.domain,"")
                        showSignature(holder, false)
                        }

                }
                // Work-number matches put the labelled displayNumber on the second line. The title
                // follows the same remark-or-name rule as the domain branch.
                if (employee.searchField == 3) {
                    Blog.d("gm","搜索工号")
                    // The remark lookup for a work-number match is keyed by displayNumber, like
                    // the other fields.
                    AuthManager.getInstance().remarkHashMap[employee.displayNumber]?.let { remark ->
                        if (remark.remarkName.isNotEmpty()){
                            groupShowNameTextView.text = remark.remarkName
                            positionTextView.text = StringUtils.searchResultHtmlShow("工号:",employee.displayNumber,"")
                            showSignature(holder, false)
                        }else{
                            groupShowNameTextView.text = employee.name
                            positionTextView.text = StringUtils.searchResultHtmlShow("工号:",employee.displayNumber,"")
                            showSignature(holder, false)
                        }
                    } ?: kotlin.run{
                        groupShowNameTextView.text = employee.name
                        positionTextView.text = StringUtils.searchResultHtmlShow("工号:",employee.displayNumber,"")
                        showSignature(holder, false)
                    }

                }

                // Signature matches show the signature line in place of positionTextView.
                // showSignature(true) also reveals searchNoticeImageView.
                if (employee.searchField == 4) {
                    Blog.d("gm","搜索签名")
                    AuthManager.getInstance().remarkHashMap[employee.displayNumber]?.let { remark ->
                        if (remark.remarkName.isNotEmpty()){
                            groupShowNameTextView.text = remark.remarkName
                            searchSignatureTextView.text = StringUtils.searchResultHtmlShow("",employee.signature,"")
                            showSignature(holder, true)
                        }else{
                            groupShowNameTextView.text = employee.name
                            searchSignatureTextView.text = StringUtils.searchResultHtmlShow("",employee.signature,"")
                            showSignature(holder, true)
                        }
                    } ?: kotlin.run {
                        groupShowNameTextView.text = employee.name
                        searchSignatureTextView.text = StringUtils.searchResultHtmlShow("",employee.signature,"")
                    showSignature(holder, true)
                    }
                }

                // In single mode the checkbox is hidden and existRecentChatData stays false.
                if (isMultiple) {
                    existRecentChatData = setCheckBoxState(selectCheckBox, employee.imCode)
                } else {
                    selectCheckBox.visibility = View.GONE
                }
            }
        }

        // Team rows reuse the employee row layout and clear the same notice and signature views
        // first.
        if (getItemViewType(position) == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
            holder.itemView.run {
                onlyGroupShowNameTextView.visibility = View.GONE
                val team = mList[position] as Team
                Glide.with(holder.itemView).load(team.avatar).apply(GlideUtils.getCommonRequestOptions())
                    .into(avatarImageView)
                noticeImageView.visibility = View.GONE
                signatureTextView.visibility = View.GONE
                groupShowNameTextView.visibility = View.VISIBLE
                // searchField 0 shows the team name alone in onlyGroupShowNameTextView. Any other
                // value shows the plain name as the title and the member list from getShowContent
                // on the second line.
                if (team.searchField == 0) {
                    onlyGroupShowNameTextView.visibility = View.VISIBLE
                    groupShowNameTextView.visibility = View.GONE
                    positionTextView.visibility = View.GONE
                    onlyGroupShowNameTextView.text = StringUtils.searchResultHtmlShow("",team.name,"")
                } else {
                    onlyGroupShowNameTextView.visibility = View.GONE
                    groupShowNameTextView.visibility = View.VISIBLE
                    positionTextView.visibility = View.VISIBLE
                    groupShowNameTextView.text = team.name
                    positionTextView.text = StringUtils.searchResultHtmlShow("包含：",getShowContent(team),"")
                }

                if (isMultiple) {
                    // In the shared maps, teams are keyed by teamImId and employees by imCode.
                    existRecentChatData = setCheckBoxState(selectCheckBox, team.teamImId)
                } else {
                    selectCheckBox.visibility = View.GONE
                }

            }
        }
        // Attached for every row type; the listener itself ignores rows that are neither employees
        // nor teams.
        setItemClickListener(holder, position, existRecentChatData)
    }

    // Employee and team rows inflate the same 40dp list layout through different holder classes.
    // Look-more rows use ContactViewHolder with their own layout, and unknown types fall back to
    // the 40dp layout in a ContactViewHolder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SearchCons.ITEM_VIEW_TYPE_SEARCH_DIVIDER ->{
                DividerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_middle_divider, parent, false))
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_LABEL -> {
                LabelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_search_label_item, parent, false))
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE -> {
                ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent, false))
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE -> {
                ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_search_more_item, parent, false))
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM -> {
                ConversationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent, false))

            }
            else -> {
                ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent, false))

            }
        }

    }

    // Copies the given items into the existing list instead of keeping the caller's list, then
    // redraws every row.
    fun setData(list: List<SearchType>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    // Returns the live backing list; changes made through it are not followed by any notify call.
    fun getData(): ArrayList<SearchType> {
        return mList
    }

    // Compared only with Constant.SESSION_GROUP_ADD_SESSION, in setCheckBoxState and the click
    // listener, and takes effect on the next bind.
    fun fromType(type:Int){
        this.fromType = type
    }
    // Joins member names with the 、 separator, using remarkName, nickname or name for searchField
    // 1, 2 or 3, then drops the final character. For members A and B with searchField 3, the
    // buffer holds A、B、 and the result is A、B.
    private fun getShowContent(team: Team):String{
        val stringBuffer = StringBuffer()
        if (team.searchField == 1){
            team.memberList.forEach {
                stringBuffer.append(it.remarkName).append("、")
            }
        }else if (team.searchField == 2){
            team.memberList.forEach {
                stringBuffer.append(it.nickname).append("、")
            }
        }else if (team.searchField == 3){
            team.memberList.forEach {
                stringBuffer.append(it.name).append("、")
            }
        }
        stringBuffer.deleteCharAt(stringBuffer.length - 1)
        return stringBuffer.toString()
    }

    // Returns whether imCode is already among ConversationManager's existing recent chats,
    // whatever the mode. On the add-to-group screen such a row gets a grey box and its isChecked
    // is left untouched. Every other row's box mirrors membership in selectRecentChatData, so
    // rebinding after a click redraws the selection.
    private fun setCheckBoxState(
        selectCheckBox: CheckBox,
        imCode: String
    ):Boolean {
        val existRecentChatData = ConversationManager.getExistRecentChatData().containsKey(imCode)
        // A row is locked only when fromType is SESSION_GROUP_ADD_SESSION and the chat already
        // exists. The click listener checks the same pair and ignores taps on such rows.
        if (fromType == Constant.SESSION_GROUP_ADD_SESSION && existRecentChatData) {
            selectCheckBox.visibility = View.VISIBLE
            selectCheckBox.setBackgroundResource(R.drawable.contact_check_box_grey)
            return existRecentChatData
        } else {
            selectCheckBox.visibility = View.VISIBLE
            if (ConversationManager.selectRecentChatData.containsKey(imCode)) {
                selectCheckBox.isChecked = true
                selectCheckBox.setBackgroundResource(R.drawable.common_check_box_selected)
            } else {
                selectCheckBox.isChecked = false
                selectCheckBox.setBackgroundResource(R.drawable.common_check_box_normal)
            }
            return existRecentChatData
        }
    }

    private fun setItemClickListener(
        holder: RecyclerView.ViewHolder,
        position: Int,
        existRecentChatData: Boolean
    ) {
        // Reads mList at the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            if (mList[position].getSearchType() != SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE &&
                mList[position].getSearchType() != SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
                return@setOnClickListener
            }
            if (isMultiple) {
                //如果存在于已选的联系人列表当中，跳过，让其保持选中的状态
                if (fromType == Constant.SESSION_GROUP_ADD_SESSION && existRecentChatData) {
                    return@setOnClickListener
                }
                // The checkbox is toggled first, and its new state decides whether the selection
                // is added or removed.
                holder.itemView.selectCheckBox.isChecked = !holder.itemView.selectCheckBox.isChecked
                // Assigned in each employee or team branch below. The type filter above ensures
                // one of those branches runs before the listener call uses the value with !!.
                var recentPersonBean: RecentPersonBean? = null
                if (holder.itemView.selectCheckBox.isChecked) {
                    if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
                        val employee = mList[position] as Employee
                        // The remark is looked up by displayNumber for every field, the same key
                        // onBindViewHolder uses.
                        if (employee.searchField == 3 && !TextUtils.isEmpty(employee.initialValue)) {
                            // This branch and the else branch build the same bean: the stored
                            // remark name when non-empty, otherwise the employee name, keyed by
                            // imCode.
                            AuthManager.getInstance().remarkHashMap[employee.displayNumber]
                                ?.let { remark ->
                                    if (TextUtils.isEmpty(remark.remarkName)) {
                                        //备注为空，使用名字
                                        recentPersonBean = RecentPersonBean(
                                            employee.imCode,
                                            employee.name,
                                            employee.avatar,
                                            RecentType.P2P,
                                            employee.departmentPathName,
                                            employee.displayNumber
                                        )
                                    } else {
                                        //使用备注名
                                        recentPersonBean = RecentPersonBean(
                                            employee.imCode,
                                            remark.remarkName,
                                            employee.avatar,
                                            RecentType.P2P,
                                            employee.departmentPathName,
                                            employee.displayNumber
                                        )
                                    }
                                    // Keyed by imCode, so selecting the same employee from another
                                    // row overwrites the one entry rather than adding a second.
                                    ConversationManager.selectRecentChatData.put(employee.imCode, recentPersonBean!!)
                                } ?: kotlin.run {
                                recentPersonBean = RecentPersonBean(
                                    employee.imCode,
                                    employee.name,
                                    employee.avatar,
                                    RecentType.P2P,
                                    employee.departmentPathName,
                                    employee.displayNumber
                                )
                                ConversationManager.selectRecentChatData.put(employee.imCode, recentPersonBean!!)
                            }

                        } else {
                            AuthManager.getInstance().remarkHashMap[employee.displayNumber]
                                ?.let { remark ->
                                    if (TextUtils.isEmpty(remark.remarkName)) {
                                        //备注为空，使用名字
                                        recentPersonBean = RecentPersonBean(
                                            employee.imCode,
                                            employee.name,
                                            employee.avatar,
                                            RecentType.P2P,
                                            employee.departmentPathName,
                                            employee.displayNumber
                                        )
                                    } else {
                                        //使用备注名
                                        recentPersonBean = RecentPersonBean(
                                            employee.imCode,
                                            remark.remarkName,
                                            employee.avatar,
                                            RecentType.P2P,
                                            employee.departmentPathName,
                                            employee.displayNumber
                                        )
                                    }
                                    ConversationManager.selectRecentChatData.put(employee.imCode, recentPersonBean!!)
                                } ?: kotlin.run {
                                recentPersonBean = RecentPersonBean(
                                    employee.imCode,
                                    employee.name,
                                    employee.avatar,
                                    RecentType.P2P,
                                    employee.departmentPathName,
                                    employee.displayNumber
                                )
                                ConversationManager.selectRecentChatData.put(employee.imCode, recentPersonBean!!)
                            }

                        }

                    } else if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
                        val team = mList[position] as Team
                        // Either searchField value yields the same Team bean, with no department
                        // or display number.
                        if (team.searchField == 1) {
                            recentPersonBean = RecentPersonBean(
                                team.teamImId,
                                team.name,
                                team.avatar,
                                RecentType.Team, null, null
                            )
                            ConversationManager.selectRecentChatData.put(team.teamImId, recentPersonBean!!)
                        } else {
                            recentPersonBean = RecentPersonBean(
                                team.teamImId,
                                team.name,
                                team.avatar,
                                RecentType.Team, null, null
                            )
                            ConversationManager.selectRecentChatData.put(team.teamImId, recentPersonBean!!)
                        }

                    }
                } else {//checkbox取消选中的处理
                    // On deselection a bean is still built so the listener gets the row's data,
                    // while the map entry is removed by imCode alone.
                    if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
                        val employee = mList[position] as Employee
                        AuthManager.getInstance().remarkHashMap[employee.displayNumber]?.let { remark ->
                            if (TextUtils.isEmpty(remark.remarkName)) {
                                //备注为空，使用名字
                                recentPersonBean = RecentPersonBean(
                                    employee.imCode,
                                    employee.name,
                                    employee.avatar,
                                    RecentType.P2P,
                                    employee.departmentPathName,
                                    employee.displayNumber
                                )
                            } else {
                                //使用备注名
                                recentPersonBean = RecentPersonBean(
                                    employee.imCode,
                                    remark.remarkName,
                                    employee.avatar,
                                    RecentType.P2P,
                                    employee.departmentPathName,
                                    employee.displayNumber
                                )
                            }
                            ConversationManager.selectRecentChatData.remove(employee.imCode)
                        } ?: kotlin.run {
                            recentPersonBean = RecentPersonBean(
                                employee.imCode,
                                employee.name,
                                employee.avatar,
                                RecentType.P2P,
                                employee.departmentPathName,
                                employee.displayNumber
                            )
                            ConversationManager.selectRecentChatData.remove(employee.imCode)
                        }

                    } else if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
                        val team = mList[position] as Team
                        recentPersonBean = RecentPersonBean(
                            team.teamImId,
                            team.name,
                            team.avatar,
                            RecentType.Team, null, null
                        )
                        ConversationManager.selectRecentChatData.remove(team.teamImId)
                    }

                }
                // Reports the new checked state and bean, then redraws all rows so every checkbox
                // re-reads selectRecentChatData.
                itemCheckChangeListener.onCheckChange(it, holder.itemView.selectCheckBox.isChecked, recentPersonBean!!)
                notifyDataSetChanged()
            } else {
                // Single-selection mode changes no shared map; it only passes the bean to
                // onSingleSelect.
                if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
                    val employee = mList[position] as Employee
                    // Makes the same remark-or-name choice as the multiple-selection path, but
                    // into a local value instead of the shared map.
                    val recentPersonBean = AuthManager.getInstance().remarkHashMap[employee.displayNumber]?.let { remark ->
                        if (TextUtils.isEmpty(remark.remarkName)) {
                            //备注为空，使用名字
                            RecentPersonBean(
                                employee.imCode,
                                employee.name,
                                employee.avatar,
                                RecentType.P2P,
                                employee.departmentPathName,
                                employee.displayNumber
                            )
                        } else {
                            //使用备注名
                            RecentPersonBean(
                                employee.imCode,
                                remark.remarkName,
                                employee.avatar,
                                RecentType.P2P,
                                employee.departmentPathName,
                                employee.displayNumber
                            )
                        }
                    } ?: kotlin.run {
                        RecentPersonBean(
                            employee.imCode,
                            employee.name,
                            employee.avatar,
                            RecentType.P2P,
                            employee.departmentPathName,
                            employee.displayNumber
                        )
                    }
                    itemCheckChangeListener.onSingleSelect(it, recentPersonBean)
                } else if (mList[position].getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
                    val team = mList[position] as Team
                    // Team beans carry null for the department and display number fields, unlike
                    // employee beans.
                    itemCheckChangeListener.onSingleSelect(
                        it,
                        RecentPersonBean(
                            team.teamImId,
                            team.name,
                            team.avatar,
                            RecentType.Team, null, null
                        )
                    )
                }
            }
        }
    }

    // The signature line and positionTextView are shown alternately, and searchNoticeImageView
    // follows the signature line. Every employee branch calls this, so a recycled row never shows
    // both lines.
    private fun showSignature(holder: RecyclerView.ViewHolder, show:Boolean){
        if (show){
            holder.itemView.searchSignatureTextView.visibility = View.VISIBLE
            holder.itemView.searchNoticeImageView.visibility = View.VISIBLE
            holder.itemView.positionTextView.visibility = View.GONE
        }else{
            holder.itemView.searchSignatureTextView.visibility = View.GONE
            holder.itemView.searchNoticeImageView.visibility = View.GONE
            holder.itemView.positionTextView.visibility = View.VISIBLE
        }
    }

}
